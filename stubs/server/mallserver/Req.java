/* Part of the mall server stand-in (see MallServer): one request's path and form parameters. */
package mallserver;

import java.util.Map;

public class Req {
    public final MallServer server;
    public final String path;
    public final Map<String, String> params;

    Req(MallServer server, String path, Map<String, String> params) {
        this.server = server;
        this.path = path;
        this.params = params;
    }

    /** The parameter, or "" when it was not sent. */
    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The parameter as an int, or def when it was not sent or is not a number. */
    public int num(String name, int def) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The account whose token the app sent, or null when none (or a stale one) was sent. */
    public Store.Account user() {
        return server.store.byToken(str("token"));
    }
}
