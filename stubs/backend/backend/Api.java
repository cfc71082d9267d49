// Stand-in for the shop platform's backend (not available here): every endpoint the app calls, computed from the state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the shop platform's backend endpoints (not available here): each reply is computed from
 * Backend.state and the request, shaped as the app's callers read it ({errCode, errMsg, data}).
 * Orders are "new" (to verify), "completed" (verified), "finished" (closed after the customer's
 * evaluation) or "cancelled"; services and promotions share one project id space.
 */
final class Api {

    /** A refused request: its message becomes errMsg. */
    private static final class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private final Backend b;
    private final JsonObject st;
    private int lastProject;

    Api(Backend b) {
        this.b = b;
        this.st = b.state;
        for (JsonObject shop : list(st, "shops")) {
            prepare(shop);
        }
    }

    private void prepare(JsonObject shop) {
        for (String k : new String[]{"records", "services", "promotions", "orders", "fans", "sales", "comments"}) {
            if (!shop.has(k)) {
                shop.add(k, new JsonArray());
            }
        }
        if (!shop.has("since")) {
            shop.addProperty("since", LocalDate.now().toString());
        }
        for (JsonObject o : list(shop, "orders")) { // the seed names customer and project; the rest follows from them
            JsonObject fan = find(shop.getAsJsonArray("fans"), "userId", s(o, "userId"));
            JsonObject p = project(s(o, "projectId"));
            copy(obj("username", s(fan, "nickname"), "contact_way", s(fan, "phone"), "project_title", s(p, "title"), "cash", price(p),
                    "order_num", s(o, "order_time").replaceAll("\\D", "") + s(o, "serviceId")), o);
        }
        for (JsonObject sale : list(shop, "sales")) {
            if (!sale.has("cash")) {
                sale.addProperty("cash", money(sale.get("num").getAsInt() * Double.parseDouble(price(find(shop.getAsJsonArray("services"), "title", s(sale, "title"))))));
            }
        }
    }

    JsonObject call(String route, JsonObject q, Map<String, byte[]> parts) {
        try {
            return route(route, q, parts);
        } catch (Refused e) {
            return obj("errCode", 1, "errMsg", e.getMessage());
        }
    }

    private JsonObject route(String route, JsonObject q, Map<String, byte[]> parts) {
        JsonObject acc = find("accounts", "merchantId", s(q, "merchantId"));
        String phone = s(q, "phone");
        JsonObject a = find("accounts", "phone", phone);
        switch (route) {
            // ---- accounts
            case "mineScript/getVerifyCode":
                check(phone != null && !phone.isEmpty(), "手机号不能为空");
                b.sendCode(phone);
                return ok("0");
            case "userScript/ifRegist":
                check(a == null, "该手机号已注册");
                return ok("");
            case "mineScript/loginAndRegister":
                check(b.useCode(phone, s(q, "code")), "验证码错误");
                if (a == null) { // a new merchant, with an empty shop to fill in
                    a = obj("merchantId", nextId("accounts", "merchantId"), "phone", phone, "password", "", "kind", "0", "state", "1", "shopId", nextId("shops", "shopId"));
                    st.getAsJsonArray("accounts").add(a);
                    JsonObject shop = obj("shopId", s(a, "shopId"));
                    prepare(shop);
                    st.getAsJsonArray("shops").add(shop);
                }
                return login(a, q);
            case "mineScript/loginByPswd":
                check(a != null, "该手机号尚未注册");
                check(!s(a, "password").isEmpty(), "尚未设置密码，请使用验证码登录");
                check(s(a, "password").equals(s(q, "password")), "密码错误");
                return login(a, q);
            case "userScript/regainPassword":
                check(a != null, "该手机号尚未注册");
                check(b.useCode(phone, s(q, "code")), "验证码错误");
                copy(q, a, "password");
                return ok("");
            case "userScript/setPassword":
                check(acc != null, "商户不存在");
                copy(q, acc, "password");
                return ok("");
            case "userScript/regainPasswordOne":
                check(acc != null, "商户不存在");
                b.sendCode(s(acc, "phone"));
                return ok(obj("phone", s(acc, "phone")));
            case "userScript/regainPasswordOTwo":
                check(acc != null && s(acc, "phone").equals(phone), "手机号与账户不符");
                check(b.useCode(phone, s(q, "code")), "验证码错误");
                copy(q, acc, "password");
                return ok("");
            case "userScript/ifCorrectPhone":
                check(acc != null && s(acc, "phone").equals(s(q, "oldPhone")), "当前手机号码不正确");
                check(find("accounts", "phone", s(q, "newPhone")) == null, "新手机号码已被注册");
                return ok("");
            case "userScript/changePhone":
                check(acc != null, "商户不存在");
                check(a == null, "新手机号码已被注册");
                check(b.useCode(phone, s(q, "code")), "验证码错误");
                copy(q, acc, "phone");
                return ok("");
            case "mineScript/adviceFeedback":
                check(!sv(q, "content").trim().isEmpty(), "反馈内容不能为空");
                st.getAsJsonArray("feedback").add(obj("merchantId", s(q, "merchantId"), "shopId", s(q, "shopId"), "content", s(q, "content"), "time", now()));
                return ok("");
            case "imgScript/UpShopImg": {
                byte[] img = parts.get("image");
                check(img != null && img.length > 0, "未收到图片");
                String name = "shop" + System.currentTimeMillis() + "_" + b.images.size() + ".jpg";
                b.images.put(name, img);
                return copy(obj("imageName", name), ok(""));
            }
            // ---- brands, products, comments
            case "findScript/merchantLogo": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject br : list(st, "brands")) {
                    l.add(pick(br, "productId", "title", "img", "isused"));
                }
                return ok(page(l, q));
            }
            case "findScript/modelCategory": {
                JsonObject br = onSale(s(q, "productId"));
                double min = Double.MAX_VALUE, max = 0;
                for (JsonObject sp : list(br, "specs")) {
                    min = Math.min(min, num(sp, "cash"));
                    max = Math.max(max, num(sp, "cash"));
                }
                return ok(arr(obj("style", br.get("specs").deepCopy()),
                        obj("product", arr(obj("productTitle", s(br, "productTitle"), "minCash", money(min), "maxCash", money(max), "productImg", s(br, "productImg"))))));
            }
            case "orderScript/submitOrder": {
                JsonObject br = onSale(s(q, "productId"));
                JsonObject sp = find(br.getAsJsonArray("specs"), "typeId", s(q, "typeId"));
                check(sp != null, "请选择产品规格");
                int n = n(q, "num", 0), store = sp.get("store").getAsInt();
                check(n > 0, "购买数量不正确");
                check(store >= n, "库存不足");
                sp.addProperty("store", store - n);
                String no = "CG" + now().replaceAll("\\D", "") + (st.getAsJsonArray("purchases").size() + 1);
                st.getAsJsonArray("purchases").add(obj("order_num", no, "merchantId", s(q, "merchantId"), "shopId", s(q, "shopId"), "productId", s(br, "productId"),
                        "typeId", s(sp, "typeId"), "title", s(br, "productTitle") + " " + s(sp, "title"), "num", n, "cash", money(n * num(sp, "cash")), "time", now()));
                return ok(obj("order_num", no));
            }
            case "findScript/evaluationCount":
            case "findScript/totalEvaluate":
            case "findScript/scoreEvaluate":
            case "findScript/imgEvaluate": {
                // type "1": the shop's comments (productId is the shopId); "2": a product's comments
                JsonObject target = "1".equals(s(q, "type")) ? find("shops", "shopId", s(q, "productId")) : find("brands", "productId", s(q, "productId"));
                check(target != null && target.has("comments"), "评论对象不存在");
                List<JsonObject> all = sorted(list(target, "comments"), "createtime"), low = new ArrayList<>(), pic = new ArrayList<>();
                for (JsonObject c : all) {
                    if (c.get("score").getAsInt() <= 3) {
                        low.add(c);
                    }
                    if (!sv(c, "img").isEmpty()) {
                        pic.add(c);
                    }
                }
                if (route.endsWith("evaluationCount")) {
                    return ok(obj("totalEvaluate", all.size(), "scoreEvaluate", low.size(), "imgEvaluate", pic.size()));
                }
                return ok(page(route.endsWith("totalEvaluate") ? all : route.endsWith("scoreEvaluate") ? low : pic, q));
            }
            // ---- projects: services and promotions
            case "shopScript/searchKind":
                return ok(st.get("kinds").deepCopy());
            case "shopScript/deleteProject":
                projects(s(q, "projectId")).remove(project(s(q, "projectId")));
                return ok("");
            case "shopScript/editProjectInfo":
            case "shopScript/editPromotionInfo": {
                JsonObject p = project(s(q, "projectId"));
                return ok(copy(pick(p, "kind", "title", "content", "end_time"), obj("kindTitle", kindTitle(p.get("kind").getAsInt()), "sale_cash", price(p))));
            }
            case "shopScript/editProject":
            case "shopScript/editPromotion":
                kindTitle(n(q, "kind", 0));
                copy(q, project(s(q, "projectId")), "kind", "title", "content", "sale_cash", "cash");
                return ok("");
            case "shopScript/leadProInfo":
                return ok(arr(pick(project(s(q, "projectId")), "content")));
            case "orderScript/useShopCode":
            case "orderScript/submitPassCode":
            case "userScript/cancleAppointment":
                return order(route, q);
        }
        JsonObject shop = find("shops", "shopId", s(q, "shopId"));
        check(shop != null, "门店不存在");
        JsonObject owner = find("accounts", "shopId", s(shop, "shopId"));
        LocalDate day = q.has("someDay") ? LocalDate.parse(s(q, "someDay")) : LocalDate.now();
        switch (route) {
            // ---- one shop: registration and review
            case "shopScript/addShopStepOne":
                copy(q, shop, "shopName", "contacts", "con_phone", "address", "ser_phone", "longitude", "latitude", "img_face", "img",
                        "province", "city", "area", "start_time", "end_time");
                return ok("");
            case "shopScript/addShopStepTwo":
                copy(q, shop, "idcard_name", "idcard_mun", "id_img", "liscense_img");
                shop.addProperty("shenheTime", now());
                owner.addProperty("state", "2");
                return ok("");
            case "shopScript/getShopVerState":
                return ok(obj("state", s(owner, "state"), "shenheTime", sv(shop, "shenheTime"), "phone", s(owner, "phone"), "shopName", sv(shop, "shopName"),
                        "address", sv(shop, "address"), "contacts", sv(shop, "contacts"), "con_phone", sv(shop, "con_phone"), "facePhoto", sv(shop, "img_face"),
                        "idPhoto", sv(shop, "id_img"), "liscensePhoto", sv(shop, "liscense_img"), "shopPhoto", sv(shop, "img")));
            case "shopScript/getShopCheckRecord": {
                JsonArray rec = shop.getAsJsonArray("records");
                check(rec.size() > 0, "暂无审核记录");
                return ok(rec.get(rec.size() - 1).deepCopy());
            }
            case "shopScript/resetShopState":
                owner.addProperty("state", "1");
                return ok("");
            case "shopScript/getShopInfo": {
                double score = 0;
                List<JsonObject> comments = list(shop, "comments");
                for (JsonObject c : comments) {
                    score += c.get("score").getAsInt();
                }
                String today = LocalDate.now().toString();
                return ok(obj("day_cash", money(cash(shop, today, today, null)), "total_cash", money(cash(shop, "0000", "9999", null)),
                        "atten_day", fans(shop, today, today).size(), "atten_total", list(shop, "fans").size(), "shopName", sv(shop, "shopName"),
                        "sorce", comments.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", score / comments.size()), "eva", comments.size(),
                        "phone", s(owner, "phone"), "codeState", s(owner, "password").isEmpty() ? "0" : "1", "version", s(st, "version")));
            }
            // ---- orders
            case "orderScript/newOrder": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : sorted(orders(shop, "new"), "order_time")) {
                    l.add(pick(o, "serviceId", "order_num", "project_title", "username", "order_time", "contact_way", "cash", "message"));
                }
                return copy(obj("count", l.size()), ok(page(l, q)));
            }
            case "orderScript/oldOrder":
            case "orderScript/finishOrder": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : sorted(orders(shop, route.endsWith("oldOrder") ? "completed" : "finished"), "end_time")) {
                    l.add(copy(obj("id", s(o, "serviceId")), pick(o, "order_num", "project_title", "username", "order_time", "end_time", "contact_way", "cash", "message")));
                }
                return ok(page(l, q));
            }
            // ---- projects of the shop
            case "shopScript/serviceManage":
            case "shopScript/salePromotion": {
                boolean promo = route.endsWith("salePromotion");
                JsonArray data = new JsonArray();
                for (JsonObject k : list(st, "kinds")) {
                    JsonArray items = new JsonArray();
                    for (JsonObject p : list(shop, promo ? "promotions" : "services")) {
                        if (p.get("kind").getAsInt() == k.get("kindId").getAsInt()) {
                            items.add(pick(p, "projectId", "title", promo ? "cash" : "sale_cash"));
                        }
                    }
                    data.add(obj("project_name", s(k, "title"), "project_data", items));
                }
                return ok(data);
            }
            case "shopScript/chance":
                check(activePromotions(shop) < st.get("promoQuota").getAsInt(), "每个门店最多同时发布" + st.get("promoQuota") + "个促销活动");
                return ok("");
            case "shopScript/setService":
            case "shopScript/publishPromotion": {
                boolean promo = route.endsWith("publishPromotion");
                if (promo) {
                    route("shopScript/chance", q, parts);
                    check(q.has("dayCount"), "请选择活动时长");
                }
                kindTitle(n(q, "kind", 0));
                JsonObject p = copy(pick(q, "kind", "title", "content", "creator", promo ? "cash" : "sale_cash"), obj("projectId", nextProjectId()));
                if (promo) {
                    p.addProperty("end_time", LocalDate.now().plusDays(n(q, "dayCount", 0)).toString());
                }
                shop.getAsJsonArray(promo ? "promotions" : "services").add(p);
                return ok("");
            }
            case "shopScript/leadProject": {
                JsonArray data = new JsonArray();
                for (JsonObject p : list(shop, "services")) {
                    if (p.get("kind").getAsInt() == n(q, "kind", 0)) {
                        data.add(obj("projectId", Integer.parseInt(s(p, "projectId")), "title", s(p, "title")));
                    }
                }
                return ok(data);
            }
            // ---- revenue and followers
            case "shopScript/getShopServiceDayList": {
                Map<String, double[]> by = new LinkedHashMap<>();
                cash(shop, day.toString(), day.toString(), by);
                List<JsonObject> l = new ArrayList<>();
                for (Map.Entry<String, double[]> e : by.entrySet()) {
                    l.add(obj("cash_total", money(e.getValue()[1]), "serviceName", e.getKey(), "count_total", (int) e.getValue()[0]));
                }
                return ok(page(l, q));
            }
            case "shopScript/getShopFansCountList":
            case "shopScript/getShopMoneyDayList": {
                // ten days back from someDay, newest first, not before the shop's first day
                JsonArray data = new JsonArray();
                for (LocalDate d = day; data.size() < 10 && !d.isBefore(LocalDate.parse(s(shop, "since"))); d = d.minusDays(1)) {
                    String t = d.toString();
                    data.add(route.endsWith("FansCountList") ? obj("dateCount", t, "count", fans(shop, t, t).size()) : obj("dateCount", t, "cash_tatol", money(cash(shop, t, t, null))));
                }
                return ok(data);
            }
            case "shopScript/getShopFansDayList": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject f : fans(shop, day.toString(), day.toString())) {
                    l.add(copy(obj("nickName", s(f, "nickname"), "plate", s(f, "licenseplate")), pick(f, "userId", "icon")));
                }
                return ok(page(l, q));
            }
            case "userScript/userManage": {
                JsonArray data = new JsonArray();
                for (JsonObject f : list(shop, "fans")) {
                    data.add(copy(obj("userid", s(f, "userId")), pick(f, "nickname", "licenseplate", "icon")));
                }
                return ok(data);
            }
            case "userScript/userData": {
                JsonObject f = find(shop.getAsJsonArray("fans"), "userId", s(q, "userId"));
                check(f != null, "用户不存在");
                JsonArray rec = new JsonArray();
                for (JsonObject o : sorted(consumed(shop, s(f, "userId")), "end_time")) {
                    rec.add(copy(obj("cashtotal", s(o, "cash")), pick(o, "project_title", "end_time")));
                }
                return ok(arr(obj("information", pick(f, "nickname", "gender", "createtime", "licenseplate", "brand", "series", "phone", "icon")), obj("consumeRecord", rec)));
            }
            case "userScript/getShopCelloListByWeek":
            case "userScript/getShopCelloListByMonth":
            case "userScript/getShopTotalListByWeek":
            case "userScript/getShopTotalListByMonth": {
                // data[0] is the week (Monday to Sunday) or month holding someDay, then older ones back to the shop's first day
                boolean week = route.endsWith("Week");
                LocalDate since = LocalDate.parse(s(shop, "since"));
                JsonArray data = new JsonArray();
                LocalDate from = week ? day.with(DayOfWeek.MONDAY) : day.withDayOfMonth(1);
                do {
                    LocalDate to = week ? from.plusDays(6) : from.plusMonths(1).minusDays(1);
                    data.add(route.contains("Cello") ? followers(shop, from, to) : revenue(shop, from, to));
                    from = week ? from.minusWeeks(1) : from.minusMonths(1);
                } while (!from.isBefore(week ? since.with(DayOfWeek.MONDAY) : since.withDayOfMonth(1)));
                return ok(data);
            }
        }
        return null;
    }

    private JsonObject login(JsonObject a, JsonObject q) {
        copy(q, a, "deviceId");
        return ok(arr(pick(a, "kind", "merchantId", "state", "phone", "shopId")));
    }

    /** useShopCode shows the order a code belongs to; submitPassCode verifies it (a sale today); cancleAppointment cancels it. */
    private JsonObject order(String route, JsonObject q) {
        boolean show = route.endsWith("useShopCode"), pass = route.endsWith("submitPassCode");
        for (JsonObject shop : list(st, "shops")) {
            for (JsonObject o : list(shop, "orders")) {
                if (!(show ? s(o, "validate_num").equals(s(q, "validate_num")) : s(o, "serviceId").equals(s(q, pass ? "serviceId" : "projectId")))) {
                    continue;
                }
                check(!"cancelled".equals(s(o, "status")), "该订单已取消");
                check("new".equals(s(o, "status")), pass || show ? "该核销码已使用" : "该订单已完成，无法取消");
                if (show) {
                    return ok(copy(obj("title", s(o, "project_title")), pick(o, "order_num", "order_time", "cash", "username", "projectId", "contact_way", "message", "serviceId")));
                }
                if (pass) {
                    check(s(o, "projectId").equals(s(q, "projectId")), "订单信息不符");
                    shop.getAsJsonArray("sales").add(obj("date", LocalDate.now().toString(), "title", s(o, "project_title"), "num", 1, "cash", s(o, "cash")));
                }
                o.addProperty("status", pass ? "completed" : "cancelled");
                o.addProperty("end_time", now());
                return ok("");
            }
        }
        throw new Refused(show ? "核销码无效" : "订单不存在");
    }

    private JsonObject followers(JsonObject shop, LocalDate from, LocalDate to) {
        List<JsonObject> fans = fans(shop, from.toString(), to.toString());
        int paying = 0, times = 0;
        double spent = 0;
        for (JsonObject f : fans) {
            List<JsonObject> c = consumed(shop, s(f, "userId"));
            paying += c.isEmpty() ? 0 : 1;
            times += c.size();
            for (JsonObject o : c) {
                spent += num(o, "cash");
            }
        }
        JsonArray perDay = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            perDay.add(fans(shop, d.toString(), d.toString()).size());
        }
        return obj("startDate", from.toString(), "endDate", to.toString(), "totaluser", fans.size(), "cashuser", paying, "unUser", fans.size() - paying,
                "avgtime", paying == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) times / paying), "avgcash", money(paying == 0 ? 0 : spent / paying), "cashList", perDay);
    }

    private JsonObject revenue(JsonObject shop, LocalDate from, LocalDate to) {
        Map<String, double[]> by = new LinkedHashMap<>();
        double total = cash(shop, from.toString(), to.toString(), by);
        JsonArray info = new JsonArray();
        for (Map.Entry<String, double[]> e : by.entrySet()) {
            info.add(obj("ptitle", e.getKey(), "num", (int) e.getValue()[0], "cash", money(e.getValue()[1])));
        }
        JsonArray perDay = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            perDay.add(money(cash(shop, d.toString(), d.toString(), null)));
        }
        return obj("startDate", from.toString(), "endDate", to.toString(), "totalcash", money(total), "pro_info", info, "cashList", perDay);
    }

    /** Sales between two days (inclusive); by collects count and cash per service when given. */
    private static double cash(JsonObject shop, String from, String to, Map<String, double[]> by) {
        double total = 0;
        for (JsonObject sale : list(shop, "sales")) {
            String d = s(sale, "date");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                total += num(sale, "cash");
                if (by != null) {
                    double[] v = by.computeIfAbsent(s(sale, "title"), k -> new double[2]);
                    v[0] += sale.get("num").getAsInt();
                    v[1] += num(sale, "cash");
                }
            }
        }
        return total;
    }

    /** Fans who followed the shop between two days (inclusive). */
    private static List<JsonObject> fans(JsonObject shop, String from, String to) {
        List<JsonObject> l = list(shop, "fans");
        l.removeIf(f -> s(f, "createtime").substring(0, 10).compareTo(from) < 0 || s(f, "createtime").substring(0, 10).compareTo(to) > 0);
        return l;
    }

    private static List<JsonObject> orders(JsonObject shop, String status) {
        List<JsonObject> l = list(shop, "orders");
        l.removeIf(o -> !status.equals(s(o, "status")));
        return l;
    }

    /** A customer's served orders at this shop. */
    private static List<JsonObject> consumed(JsonObject shop, String userId) {
        List<JsonObject> l = orders(shop, "completed");
        l.addAll(orders(shop, "finished"));
        l.removeIf(o -> !s(o, "userId").equals(userId));
        return l;
    }

    private static int activePromotions(JsonObject shop) {
        List<JsonObject> l = list(shop, "promotions");
        l.removeIf(p -> s(p, "end_time").compareTo(LocalDate.now().toString()) < 0);
        return l.size();
    }

    private JsonObject onSale(String productId) {
        JsonObject br = find("brands", "productId", productId);
        check(br != null && br.get("isused").getAsInt() == 1 && br.has("specs"), "该品牌暂未上架");
        return br;
    }

    /** The services or promotions list (of any shop) holding a project. */
    private JsonArray projects(String id) {
        for (JsonObject sh : list(st, "shops")) {
            for (String k : new String[]{"services", "promotions"}) {
                if (sh.has(k) && find(sh.getAsJsonArray(k), "projectId", id) != null) {
                    return sh.getAsJsonArray(k);
                }
            }
        }
        throw new Refused("项目不存在");
    }

    private JsonObject project(String id) {
        return find(projects(id), "projectId", id);
    }

    private static String price(JsonObject p) {
        return p.has("cash") ? s(p, "cash") : s(p, "sale_cash");
    }

    private String nextProjectId() { // ids are never reused, as in a database
        for (JsonObject sh : list(st, "shops")) {
            List<JsonObject> l = list(sh, "services");
            l.addAll(list(sh, "promotions"));
            for (JsonObject p : l) {
                lastProject = Math.max(lastProject, Integer.parseInt(s(p, "projectId")));
            }
        }
        return String.valueOf(++lastProject);
    }

    private String nextId(String array, String key) {
        int max = 0;
        for (JsonObject o : list(st, array)) {
            max = Math.max(max, Integer.parseInt(s(o, key)));
        }
        return String.valueOf(max + 1);
    }

    private String kindTitle(int kind) {
        JsonObject k = find(st.getAsJsonArray("kinds"), "kindId", String.valueOf(kind));
        check(k != null, "请选择服务分类");
        return s(k, "title");
    }

    JsonObject find(String array, String key, String value) {
        return find(st.getAsJsonArray(array), key, value);
    }

    // ---- JSON helpers

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Refused(msg);
        }
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** Newest first by a "yyyy-MM-dd HH:mm" field. */
    private static List<JsonObject> sorted(List<JsonObject> l, String key) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
        return l;
    }

    /** The page firstNum..firstNum+secondNum of a list. */
    private static JsonArray page(List<JsonObject> l, JsonObject q) {
        JsonArray a = new JsonArray();
        int first = n(q, "firstNum", 0);
        for (int i = first; i < l.size() && i < first + n(q, "secondNum", l.size()); i++) {
            a.add(l.get(i));
        }
        return a;
    }

    /** Copies the keys present in from (all of them when none are named) into to, and returns to. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys.length == 0 ? from.keySet().toArray(new String[0]) : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
        return to;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        return copy(from, new JsonObject(), keys);
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static String sv(JsonObject o, String key) {
        String v = s(o, key);
        return v == null ? "" : v;
    }

    private static int n(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double num(JsonObject o, String key) {
        return Double.parseDouble(s(o, key));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static JsonObject ok(Object data) {
        return obj("errCode", 0, "errMsg", "", "data", data);
    }
}
