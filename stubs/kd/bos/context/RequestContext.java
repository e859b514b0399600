// Stand-in for the Kingdee Cosmic platform's class of this name, and of its sign-in: the account and user of the
// current request, set by whoever starts the request.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String accountId;

    private final long currUserId;

    public RequestContext(String accountId, long currUserId) {
        this.accountId = accountId;
        this.currUserId = currUserId;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getAccountId() {
        return accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
