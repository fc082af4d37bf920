/*
 * Checks that UrlBuilder joins domain segments with exactly one slash whatever slashes they carry,
 * opens the query with ?, joins parameters with & and appends raw text unchanged.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBuilderTest {
    @Test
    public void joinsDomainsParamsAndText() {
        String url = new UrlBuilder("http://h").appendDomain("api").appendDomain("/v1/").appendDomain("list")
                .startParam().appendParam("q", "a").appendParam("n", 2).append("#top").toString();
        assertEquals("http://h/api/v1/list?q=a&n=2#top", url);
    }
}
