// Stand-in for the Kingdee Cosmic platform's class of this name: the server's address, from the system property
// domain.contextUrl, by default on this machine.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
