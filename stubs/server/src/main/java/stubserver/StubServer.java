// Stand-in for the app's own server, which cannot be had: a small local HTTP server that serves the
// routes of the app's API.kt from data/books.json (made-up books), keeping users, tokens, favourites
// and messages in memory while it runs. Not the real server; for local runs and tests only.
package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final int PAGE_SIZE = 10;
    private static final String[] SECTIONS = {"Упражнения", "Проверь себя", "Контрольные работы"};

    private static class Book {
        int id, subject, publishing, from, to;
        String logo, authors, year, about;
    }

    private static class User {
        int id;
        String email, password, social;
        Set<Integer> favorites = new LinkedHashSet<>();
    }

    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final String secret;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Object> categories = new LinkedHashMap<>();
    private final List<Book> books = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private final List<Map<String, String>> negativeRates = new ArrayList<>();
    private final byte[] cover, page;

    @SuppressWarnings("unchecked")
    private StubServer(int port, String secret, File dataDir) throws IOException {
        this.secret = secret;
        Map<String, Object> data = (Map<String, Object>) json.fromJson(
                new String(Files.readAllBytes(new File(dataDir, "books.json").toPath()), StandardCharsets.UTF_8));
        Map<String, List<String>> names = (Map<String, List<String>>) data.get("categories");
        for (String key : names.keySet()) {
            List<Object> list = new ArrayList<>();
            for (String name : names.get(key)) list.add(map("id", list.size() + 1, "name", name));
            categories.put(key, list);
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("books")) {
            Book b = new Book();
            b.id = num(m.get("id"));
            b.subject = num(m.get("subject"));
            b.publishing = num(m.get("publishing"));
            List<Object> cls = (List<Object>) m.get("class_school");
            b.from = num(cls.get(0));
            b.to = num(cls.get(cls.size() - 1));
            b.logo = (String) m.get("logo");
            b.authors = (String) m.get("authors");
            b.year = (String) m.get("year");
            b.about = m.containsKey("about") ? (String) m.get("about") : "";
            books.add(b);
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("users")) {
            User u = addUser((String) m.get("email"), (String) m.get("password"), null);
            for (Object id : (List<Object>) m.get("favorites")) u.favorites.add(num(id));
            tokens.put((String) m.get("token"), u);
        }
        cover = Files.readAllBytes(new File(dataDir, "cover.jpg").toPath());
        page = Files.readAllBytes(new File(dataDir, "page.jpg").toPath());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    public static StubServer start(int port, String secret, File dataDir) {
        try {
            StubServer server = new StubServer(port, secret, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The messages sent to form.php, each as its form fields. */
    public synchronized List<Map<String, String>> forms() {
        return new ArrayList<>(forms);
    }

    /** The messages sent to negativeRate.php, each as its form fields. */
    public synchronized List<Map<String, String>> negativeRates() {
        return new ArrayList<>(negativeRates);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, System.getProperty("api.secret", "local-secret"), new File("stubs/server/data"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("gdz/api/assets/")) {
                byte[] image = image(path.substring("gdz/api/assets/".length()));
                if (image == null) send(ex, 404, map("result", false, "message", "Нет такого файла"));
                else send(ex, 200, "image/jpeg", image);
                return;
            }
            Map<String, String> form = form(ex);
            if (form.containsKey("secret") && !secret.equals(form.get("secret"))) {
                send(ex, 403, map("result", false, "message", "Доступ запрещён"));
                return;
            }
            synchronized (this) {
                route(ex, path, form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, map("result", false, "message", "Ошибка сервера"));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> f) throws IOException {
        User user = tokens.get(f.getOrDefault("token", ""));
        switch (path) {
            case "gdz/api/v1/settings.php":
                send(ex, 200, map("auth", authAnswer(user, f.get("token"), ""), "categories", categories, "message", ""));
                return;
            case "gdz/api/v1/playlist.php":
                send(ex, 200, page(filter(f.getOrDefault("filter", "")), num(f.get("page"))));
                return;
            case "gdz/api/v1/search.php": {
                String q = f.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                List<Book> found = new ArrayList<>();
                for (Book b : books) {
                    String text = (name("subject", b.subject) + "\n" + b.authors + "\n" + name("publishing", b.publishing))
                            .toLowerCase(Locale.ROOT);
                    if (!q.isEmpty() && text.contains(q)) found.add(b);
                }
                send(ex, 200, page(found, num(f.get("page"))));
                return;
            }
            case "gdz/api/v1/event_details.php": {
                Book b = book(num(f.get("id")));
                if (b == null) send(ex, 404, map("result", false, "message", "Книга не найдена"));
                else send(ex, 200, details(b));
                return;
            }
            case "gdz/api/v1/register.php": {
                String email = f.getOrDefault("email", "").trim();
                if (email.isEmpty() || f.getOrDefault("password", "").isEmpty())
                    send(ex, 200, map("result", false, "message", "Укажите email и пароль"));
                else if (byEmail(email) != null)
                    send(ex, 200, map("result", false, "message", "Пользователь с таким email уже зарегистрирован"));
                else send(ex, 200, authAnswer(addUser(email, f.get("password"), null), null, ""));
                return;
            }
            case "gdz/api/v1/auth.php":
                send(ex, 200, auth(f));
                return;
            case "gdz/api/v1/logout.php":
                if (user == null) send(ex, 200, map("result", false, "message", "Сессия не найдена"));
                else {
                    tokens.remove(f.get("token"));
                    send(ex, 200, map("result", true));
                }
                return;
            case "gdz/api/v1/fav.php": {
                Book b = book(num(f.get("id")));
                String action = f.getOrDefault("action", "");
                if (user == null) send(ex, 200, map("result", false, "message", "Нужно войти в аккаунт"));
                else if (b == null) send(ex, 200, map("result", false, "message", "Книга не найдена"));
                else if (!action.equals("add") && !action.equals("delete"))
                    send(ex, 200, map("result", false, "message", "Неизвестное действие"));
                else {
                    if (action.equals("add")) user.favorites.add(b.id);
                    else user.favorites.remove(b.id);
                    send(ex, 200, map("result", true));
                }
                return;
            }
            case "gdz/api/v1/favorites.php": {
                if (user == null) {
                    send(ex, 401, map("result", false, "message", "Нужно войти в аккаунт"));
                    return;
                }
                List<Object> list = new ArrayList<>();
                for (int id : user.favorites) list.add(bookJson(book(id)));
                send(ex, 200, list);
                return;
            }
            case "events/api/v2/form.php":
                if (f.getOrDefault("email", "").trim().isEmpty() || f.getOrDefault("message", "").trim().isEmpty()) {
                    send(ex, 400, map("result", false, "message", "Укажите email и сообщение"));
                    return;
                }
                forms.add(f);
                send(ex, 200, map("result", true));
                return;
            case "events/api/v2/negativeRate.php":
                negativeRates.add(f);
                send(ex, 200, map("result", true));
                return;
            default:
                if (path.matches("[^/]+/api/v1/password_recovery/checkEmail")) {
                    if (byEmail(f.getOrDefault("email", "").trim()) != null) send(ex, 200, map("result", true));
                    else send(ex, 404, map("result", false, "message", "Пользователь с таким email не найден"));
                } else send(ex, 404, map("result", false, "message", "Нет такого адреса"));
        }
    }

    private Map<String, Object> auth(Map<String, String> f) {
        String type = f.getOrDefault("type", "");
        String token = f.getOrDefault("social_token", ""), socialSecret = f.getOrDefault("social_secret", "");
        User user = null;
        if (type.equals("app")) {
            User u = byEmail(f.getOrDefault("email", "").trim());
            if (u != null && u.password.equals(f.get("password"))) user = u;
            if (user == null) return authAnswer(null, null, "Неверный email или пароль");
        } else if (Arrays.asList("google", "facebook", "vk", "twitter").contains(type)) {
            if (token.isEmpty() || (type.equals("twitter") && socialSecret.isEmpty()))
                return authAnswer(null, null, "Не удалось войти через соцсеть");
            String key = type + ":" + token;
            for (User u : users) if (key.equals(u.social)) user = u;
            if (user == null) user = addUser("", null, key);
        } else return authAnswer(null, null, "Неизвестный способ входа");
        return authAnswer(user, null, "");
    }

    /** {"result","user","message"}: a new session token for the user unless one is given; null user = refusal. */
    private Map<String, Object> authAnswer(User u, String token, String message) {
        if (u == null) return map("result", false, "user", map("id", 0, "email", "", "token", "",
                "favorites", Collections.emptyList()), "message", message);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
        }
        return map("result", true, "user", map("id", u.id, "email", u.email, "token", token,
                "favorites", new ArrayList<>(u.favorites)), "message", message);
    }

    private User addUser(String email, String password, String social) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = password;
        u.social = social;
        users.add(u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users) if (u.social == null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private Book book(int id) {
        for (Book b : books) if (b.id == id) return b;
        return null;
    }

    private List<Book> filter(String filter) {
        List<Book> list = new ArrayList<>();
        for (Book b : books) {
            boolean ok = true;
            for (String part : filter.split("\\|")) {
                String[] kv = part.split(",");
                if (kv.length != 2) continue;
                int n = num(kv[1]);
                if (kv[0].equals("class")) ok &= b.from <= n && n <= b.to;
                else if (kv[0].equals("subject")) ok &= b.subject == n;
                else if (kv[0].equals("publishing")) ok &= b.publishing == n;
            }
            if (ok) list.add(b);
        }
        return list;
    }

    private Map<String, Object> page(List<Book> list, int page) {
        List<Object> items = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i >= 0 && i < list.size() && i < (page + 1) * PAGE_SIZE; i++)
            items.add(bookJson(list.get(i)));
        return map("items", items, "page", page + 1, "pages", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE, "size", list.size());
    }

    private Map<String, Object> bookJson(Book b) {
        return map("id", b.id, "subject", b.subject, "logo", b.logo, "authors", b.authors,
                "publishing", b.publishing, "year", b.year, "class_school", b.from == b.to ? Arrays.asList(b.from) : Arrays.asList(b.from, b.to));
    }

    // Solution sections are generated: 2 or 3 per book, 2 or 3 chapters each, 3 to 8 grid entries a chapter.
    private static int sections(Book b) {
        return b.id % 3 == 0 ? 3 : 2;
    }

    private static int chapters(Book b, int tab) {
        return 2 + (b.id + tab) % 2;
    }

    private static List<String> grid(Book b, int tab, int chapter) {
        List<String> list = new ArrayList<>();
        for (int k = 1; k <= 3 + (b.id + tab + chapter) % 6; k++) list.add(k == 3 ? "3|3a,3|3b" : k + "|" + k);
        return list;
    }

    private Map<String, Object> details(Book b) {
        Map<String, Object> head = bookJson(b);
        head.remove("id");
        List<Object> tabs = new ArrayList<>();
        tabs.add(map("id_tab", "0", "title_tab", "Информация", "details", Collections.emptyList()));
        for (int tab = 1; tab <= sections(b); tab++) {
            List<Object> chapters = new ArrayList<>();
            for (int c = 1; c <= chapters(b, tab); c++)
                chapters.add(map("id", String.valueOf(c), "title", "Глава " + c, "grid_list", grid(b, tab, c)));
            tabs.add(map("id_tab", String.valueOf(tab), "title_tab", SECTIONS[tab - 1], "details", chapters));
        }
        String pdf = b.id % 2 == 0 ? "https://example.org/docs/" + b.logo + ".pdf" : "";
        return map("id", String.valueOf(b.id), "head", head,
                "information", map("whitePaper", pdf, "description", b.about, "favorite", false), "detailsTab", tabs);
    }

    /** icons_book/<logo>.jpg or books/<logo>/<tab>/<chapter>/<image>.jpg of a known book, else null. */
    private byte[] image(String path) {
        String[] p = path.split("/");
        if (p.length == 2 && p[0].equals("icons_book")) {
            for (Book b : books) if (p[1].equals(b.logo + ".jpg")) return cover;
        } else if (p.length == 5 && p[0].equals("books") && p[4].endsWith(".jpg")) {
            int tab = num(p[2]), chapter = num(p[3]);
            for (Book b : books) {
                if (!b.logo.equals(p[1]) || tab < 1 || tab > sections(b) || chapter < 1 || chapter > chapters(b, tab)) continue;
                for (String entry : grid(b, tab, chapter))
                    for (String one : entry.split(","))
                        if ((one.split("\\|")[1] + ".jpg").equals(p[4])) return page;
            }
        }
        return null;
    }

    private String name(String category, int id) {
        for (Object c : (List<?>) categories.get(category))
            if (((Map<?, ?>) c).get("id").equals(id)) return (String) ((Map<?, ?>) c).get("name");
        return "";
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bytes.write(buf, 0, n);
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) body = query + "&" + body;
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
