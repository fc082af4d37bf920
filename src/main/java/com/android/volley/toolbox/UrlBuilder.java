package com.android.volley.toolbox;

/**
 * 自动构造url. eg. http://www.baidu.com/o/search?q=&submit2=&c=
 */
public class UrlBuilder {
    
    /**  / */ 
    private static final String SLASH = "/";
    /**  ? */ 
    private static final String QUESTION = "?";
    /**  = */ 
    private static final String EQUALS = "=";
    /**  & */ 
    private static final String AND = "&";
    
    /**  url StringBuilder */ 
    private StringBuilder builder = new StringBuilder();
    
    /**
     * 构造方法.
     */
    public UrlBuilder() {
        
    }
    
    /**
     * 构造方法.
     * @param url url
     */
    public UrlBuilder(String url) {
        // A null url becomes the text "null".
        builder.append(url);
    }
    
    /**
     * 添加域名. 
     * @param domain domain
     * @return UrlBuilder
     */
    public UrlBuilder appendDomain(String domain) {
        if (domain == null) {
            return this;
        }
        
        int len = builder.length();
        if (len > 0 && builder.charAt(len - 1) != '/' && domain.length() > 0 && domain.charAt(0) != '/') {
            builder.append(SLASH);
        }
        builder.append(domain);
        return this;
    }
    
    /**
     * 开始参数. 
     * @return UrlBuilder
     */
    public UrlBuilder startParam() {
        // Appended even if the url already has a '?'.
        builder.append(QUESTION);
        return this;
    }
    
    /**
     * 添加参数. 
     * @param name name
     * @param param param
     * @return UrlBuilder
     */
    public UrlBuilder appendParam(String name, int param) {
        appendParam(name, String.valueOf(param));
        return this;
    }
    
    /**
     * 添加参数. 
     * @param name name
     * @param param param
     * @return UrlBuilder
     */
    public UrlBuilder appendParam(String name, String param) {
        if (builder.length() > 0) {
            char last = builder.charAt(builder.length() - 1);
            // Without startParam the first pair is joined with '&', so "x" plus appendParam("q",
            // "1") gives "x&q=1". Names and values are not encoded.
            if (last != '?' && last != '&') {
                builder.append(AND);
            }
        }
        builder.append(name).append(EQUALS).append(param);
        return this;
    }
    
    /**
     * 拼接. 
     * @param text text
     * @return UrlBuilder
     */
    public UrlBuilder append(String text) {
        builder.append(text);
        return this;
    }
    
    @Override
    public String toString() {
        return builder.toString();
    }
}
