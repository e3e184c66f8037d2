/*
 * Stands in for the app's backend: the catalogue side of the backend stand-in (BackendStub).
 * It reads genres, collections, products, slider banners, plans and vouchers from
 * stubs/backend/catalog.json and builds the replies in the shapes the app's models read
 * (model/Category, Collection, Game, Banner, Plan). Not part of the app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalog {

    private final JsonObject data;
    private final Map<Integer, JsonObject> genres = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> collections = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    /** Each Android game's file, generated once; its length is the size the catalogue reports. */
    private final Map<Integer, byte[]> apks = new HashMap<>();
    private final Map<Integer, Integer> views = new HashMap<>();

    Catalog(Path file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("genres"))
            genres.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("collections"))
            collections.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            int id = p.get("id").getAsInt();
            products.put(id, p);
            views.put(id, p.has("view") ? p.get("view").getAsInt() : 0);
            if (isAndroid(p))
                apks.put(id, apk(p));
        }
    }

    static boolean isAndroid(JsonObject product) {
        return "AndroidGame".equalsIgnoreCase(product.get("type").getAsString());
    }

    JsonObject product(int id) {
        return products.get(id);
    }

    /** The product whose unique file name this is, or null. */
    JsonObject productByFile(String fileName) {
        for (JsonObject p : products.values())
            if (p.has("file") && p.get("file").getAsString().equals(fileName))
                return p;
        return null;
    }

    byte[] apk(int id) {
        return apks.get(id);
    }

    int addView(int id) {
        int count = views.get(id) + 1;
        views.put(id, count);
        return count;
    }

    JsonArray plans() {
        return data.getAsJsonArray("plans").deepCopy();
    }

    /** The plan with this code, or null. */
    JsonObject plan(String code) {
        for (JsonElement e : data.getAsJsonArray("plans"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code))
                return e.getAsJsonObject();
        return null;
    }

    /** The voucher's discount in rials, or null for an unknown code. */
    Integer voucher(String code) {
        JsonObject vouchers = data.getAsJsonObject("vouchers");
        return code != null && vouchers.has(code) ? vouchers.get(code).getAsInt() : null;
    }

    /** pc/genre: items[] {id, productsCount, translates[] {language, name, description}}. */
    JsonObject genres(Map<String, String> query) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject g : genres.values()) {
            JsonObject item = g.deepCopy();
            int count = 0;
            for (JsonObject p : products.values())
                if (contains(p.getAsJsonArray("genres"), g.get("id").getAsInt()))
                    count++;
            item.addProperty("productsCount", count);
            list.add(item);
        }
        return items(list, query);
    }

    /** pc/collection: items[] {id, translates[] {language, name, description, banner}}. */
    JsonObject collections(Map<String, String> query) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : collections.values())
            list.add(c.deepCopy());
        return items(list, query);
    }

    /** pc/product/detail: the games of a genre (Genres=) and/or a collection (Collections=). */
    JsonObject games(Map<String, String> query) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (query.containsKey("Genres") && !contains(p.getAsJsonArray("genres"), number(query.get("Genres"))))
                continue;
            if (query.containsKey("Collections") && !contains(p.getAsJsonArray("collections"), number(query.get("Collections"))))
                continue;
            list.add(game(p));
        }
        return items(list, query);
    }

    /** pc/slider: items[] {id, translate {id, image, targetUrl}}. */
    JsonObject slider() {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("slider")) {
            JsonObject item = new JsonObject();
            item.add("id", e.getAsJsonObject().get("id"));
            item.add("translate", e.getAsJsonObject().deepCopy());
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /**
     * One game as model/Game reads it: id, type, size, icon, genres[] {id, items[] {language,
     * name}}, collections[] {id, translates[]}, tenantProducts[0] {plays, view, rates,
     * rightType}, translates[] {language, name, description, screenShots[], packageName}.
     */
    JsonObject game(JsonObject p) {
        int id = p.get("id").getAsInt();
        JsonObject game = new JsonObject();
        game.addProperty("id", id);
        game.add("type", p.get("type"));
        game.addProperty("size", apks.containsKey(id) ? (long) apks.get(id).length : 0L);
        game.add("icon", p.get("icon"));
        JsonArray genreList = new JsonArray();
        for (JsonElement g : p.getAsJsonArray("genres")) {
            JsonObject genre = new JsonObject();
            genre.add("id", g);
            JsonArray names = new JsonArray();
            for (JsonElement t : genres.get(g.getAsInt()).getAsJsonArray("translates")) {
                JsonObject name = new JsonObject();
                name.add("language", t.getAsJsonObject().get("language"));
                name.add("name", t.getAsJsonObject().get("name"));
                names.add(name);
            }
            genre.add("items", names);
            genreList.add(genre);
        }
        game.add("genres", genreList);
        JsonArray collectionList = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("collections"))
            collectionList.add(collections.get(c.getAsInt()).deepCopy());
        game.add("collections", collectionList);
        JsonObject tenant = new JsonObject();
        tenant.add("plays", p.get("plays"));
        tenant.addProperty("view", views.get(id));
        tenant.add("rates", p.get("rates"));
        tenant.add("rightType", p.get("rightType"));
        JsonArray tenants = new JsonArray();
        tenants.add(tenant);
        game.add("tenantProducts", tenants);
        game.add("translates", p.getAsJsonArray("translates").deepCopy());
        return game;
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids)
            if (e.getAsInt() == id)
                return true;
        return false;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** {items: [...]}, the page pageIndex (from 0) of pageSize entries when both are given. */
    private static JsonObject items(List<JsonElement> list, Map<String, String> query) {
        int size = query.containsKey("pageSize") ? number(query.get("pageSize")) : list.size();
        int index = query.containsKey("pageIndex") ? number(query.get("pageIndex")) : 0;
        JsonArray items = new JsonArray();
        if (size > 0 && index >= 0)
            for (int i = index * size; i < Math.min(list.size(), (index + 1) * size); i++)
                items.add(list.get(i));
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** A small zip (an APK's container) naming the game; it installs nothing. */
    private static byte[] apk(JsonObject p) throws IOException {
        String packageName = null;
        for (JsonElement t : p.getAsJsonArray("translates"))
            if (t.getAsJsonObject().has("packageName"))
                packageName = t.getAsJsonObject().get("packageName").getAsString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("assets/stand-in.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Game " + p.get("id").getAsInt() + " (" + packageName + "), file "
                    + p.get("file").getAsString() + ", served by the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
