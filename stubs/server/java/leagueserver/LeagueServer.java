/*
 * Stand-in for the league server, for runs and tests on this machine only: one small HTTP server
 * on 127.0.0.1 that answers the app's requests by PATH (the app rewrites scheme and host of its
 * own URLs to this server). It serves the data of stubs/server/league-data.json; the handlers
 * live in V1Api (league API v1) and MiscApi (version, registration, geocode, ntp, privacy page,
 * images); further APIs add their routes through route()/routePrefix().
 */
package leagueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LeagueServer {

    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final Handler handler;
        final boolean locked;

        Route(Handler handler, boolean locked) {
            this.handler = handler;
            this.locked = locked;
        }
    }

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final LeagueData mData;
    private final Map<String, Route> mExact = new LinkedHashMap<>();
    private final Map<String, Route> mPrefixes = new LinkedHashMap<>();
    private volatile boolean mLog;

    private LeagueServer(HttpServer http, LeagueData data) {
        mHttp = http;
        mData = data;
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "league-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::dispatch);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static LeagueServer start(int port) throws IOException {
        return start(port, LeagueData.load());
    }

    public static LeagueServer start(int port, LeagueData data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        LeagueServer server = new LeagueServer(http, data);
        new V1Api(data).register(server);
        new MiscApi(data).register(server);
        new SignInApi(data).register(server);
        new V2GameApi(data).register(server);
        RealtimeApi.of(data).register(server);
        new V2TimerApi(data).register(server);
        http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The data the server answers from; writes through it show in later reads. */
    public LeagueData getData() {
        return mData;
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** Serves an exact path; the handler runs while holding the data's lock. */
    public void route(String path, Handler handler) {
        route(path, handler, true);
    }

    /** locked=false for handlers that keep the connection open (streams); they lock themselves. */
    public void route(String path, Handler handler, boolean locked) {
        mExact.put(path, new Route(handler, locked));
    }

    /** Serves every path starting with the prefix (longest prefix wins). */
    public void routePrefix(String prefix, Handler handler) {
        mPrefixes.put(prefix, new Route(handler, true));
    }

    public void routePrefix(String prefix, Handler handler, boolean locked) {
        mPrefixes.put(prefix, new Route(handler, locked));
    }

    private Route find(String path) {
        Route route = mExact.get(path);
        if (route == null && path.endsWith("/") && path.length() > 1) {
            route = mExact.get(path.substring(0, path.length() - 1));
        }
        String best = null;
        if (route == null) {
            for (String prefix : mPrefixes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            route = best == null ? null : mPrefixes.get(best);
        }
        return route;
    }

    private static final long NETWORK_LATENCY_MS = 20;

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        if (mLog) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        try {
            // a network's round trip: the app measures it (on the host's clock) to tell answers from cached ones
            Thread.sleep(NETWORK_LATENCY_MS);
            Route route = find(call.path());
            if (route == null) {
                throw new Call.Failure(404, "Unknown path " + call.path());
            }
            if (route.locked) {
                synchronized (mData) {
                    route.handler.handle(call);
                }
            } else {
                route.handler.handle(call);
            }
        } catch (Call.Failure failure) {
            call.error(failure.status, failure.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            call.error(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        LeagueServer server = start(port);
        server.mLog = true;
        System.out.println("League server stand-in at " + server.getBaseUrl());
    }
}
