// Stand-in for the app's backend (not available here): a small HTTP server on 127.0.0.1 that
// answers the app's /track endpoints. Its state is kept in memory, seeded from backend-data.json
// at start and on reset(), and every reply is computed from that state and the request.
package com.iot.logisticstrack.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.iot.logisticstrack.enums.DeviceOrderStatus;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.enums.RoleLevel;
import com.iot.logisticstrack.http.HttpSignVerify;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.AppUpdateEntity;
import com.iot.logisticstrack.obj.CarGpsInfo;
import com.iot.logisticstrack.obj.DeviceInfo;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.DeviceOrderAddress;
import com.iot.logisticstrack.obj.DeviceOrderDetailObj;
import com.iot.logisticstrack.obj.DeviceUser;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserAuthItem;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.obj.UserMessage;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    public static final String BASE_PATH = "/track";
    public static final String APK_PATH = "/download/logisticstrack.apk";
    private static final String DATA_FILE = "/backend-data.json";

    private static BackendServer instance;

    public final int port;
    public final String baseUrl;

    // In-memory state, reloaded from the data file by reset(). Requests are served one at a time
    // while holding this object's lock.
    public final List<User> users = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<DeviceOrder> orders = new ArrayList<>();
    /** Order id to its address. */
    public final Map<String, DeviceOrderAddress> orderAddresses = new HashMap<>();
    /** User id to the user's address book. */
    public final Map<String, List<AddressBook>> addressBooks = new HashMap<>();
    /** Device MAC to its reported positions. */
    public final Map<String, List<CarGpsInfo>> positions = new HashMap<>();
    /** User id to the user's system messages. */
    public final Map<String, List<UserMessage>> messages = new HashMap<>();
    /** Served by ver_debug.txt and ver_release.txt; a test may lower its versionCode. */
    public final AppUpdateEntity version = new AppUpdateEntity();
    /** Next id for new users, addresses and orders. */
    public long nextId;

    private final Map<String, Function<Map<String, String>, ResponseResult<Object>>> handlers = new HashMap<>();
    private final byte[] apk;
    private final HttpServer server;

    public static class User {
        public String id;
        public String phone;
        /** Plain password from the seed; null for users registered at run time. */
        public String password;
        /** The password's MD5 as 32 lower-case hex digits, as the app sends it. */
        public String certificate;
        public String nickname;
    }

    public static class Device {
        public String mac;
        public String creatorUid;
        public DeviceInfo info;
        /** The creator (role 1) and the authorized users (role 3). */
        public final List<DeviceUser> users = new ArrayList<>();

        public DeviceUser member(String uid) {
            for (DeviceUser user : users) {
                if (user.getUid().equals(uid)) {
                    return user;
                }
            }
            return null;
        }
    }

    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer(Integer.parseInt(System.getProperty("backend.port", "8866")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        BackendServer backend = start();
        User demo = backend.users.get(0);
        System.out.println("Backend running at " + backend.baseUrl);
        System.out.println("Demo account: " + demo.phone + " / " + demo.password);
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        this.baseUrl = "http://127.0.0.1:" + port + BASE_PATH;
        this.apk = buildApk();
        handlers.put("/user/login.json", this::login);
        handlers.put("/user/registration.json", this::registration);
        handlers.put("/user/resetPwd.json", this::resetPwd);
        handlers.put("/user/getUserInfo.json", this::getUserInfo);
        handlers.put("/user/getDevices.json", this::getDevices);
        handlers.put("/device/getUserList.json", this::getDeviceUsers);
        handlers.put("/device/addUser.json", this::addDeviceUser);
        handlers.put("/device/modifyUserRemark.json", this::modifyUserRemark);
        handlers.put("/device/deleteUser.json", this::deleteDeviceUser);
        handlers.put("/device/deviceRename.json", this::renameDevice);
        handlers.put("/addressBook/getAddressList.json", this::getAddressList);
        handlers.put("/addressBook/addOrUpdateAddress.json", this::saveAddress);
        handlers.put("/addressBook/deleteAddress.json", this::deleteAddress);
        handlers.put("/deviceOrder/getOrderList.json", this::getOrderList);
        handlers.put("/deviceOrder/getUserSendOrderList.json",
                p -> ok(ordersWhere(o -> o.getSenderUid().equals(param(p, "senderUid")))));
        handlers.put("/deviceOrder/getUserReceiverOrderList.json",
                p -> ok(ordersWhere(o -> o.getReceiver().equals(param(p, "receiver")))));
        handlers.put("/deviceOrder/addOrder.json", this::addOrder);
        handlers.put("/deviceOrder/getOrderDetail.json", this::getOrderDetail);
        handlers.put("/deviceOrder/confirmArrivalOrder.json", p -> finishOrder(p, DeviceOrderStatus.COMPLETE));
        handlers.put("/deviceOrder/cancelOrder.json", p -> finishOrder(p, DeviceOrderStatus.CANCEL));
        handlers.put("/locations/getLocations.json", this::getLocations);
        handlers.put("/message/getUserMsgList.json", this::getMessages);
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    // ---- seed ----

    /** Reloads the whole state from the data file; seed times are offsets ("ago", seconds) from now. */
    public synchronized void reset() {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream(DATA_FILE)) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        users.clear();
        devices.clear();
        orders.clear();
        orderAddresses.clear();
        addressBooks.clear();
        positions.clear();
        messages.clear();
        nextId = 20001;

        for (JSONObject j : list(seed, "users")) {
            User user = new User();
            user.id = j.getString("id");
            user.phone = j.getString("phone");
            user.password = j.getString("password");
            user.certificate = MD5Util.getPwdEncryption(user.password);
            user.nickname = j.getString("nickname");
            users.add(user);
        }
        for (JSONObject j : list(seed, "devices")) {
            Device device = new Device();
            device.mac = j.getString("mac");
            device.creatorUid = j.getString("creator");
            device.info = j.getObject("deviceInfo", DeviceInfo.class);
            device.users.add(deviceUser(device.creatorUid, null, RoleLevel.ROLE_CREATOR, ago(j, now)));
            for (JSONObject u : list(j, "users")) {
                device.users.add(deviceUser(u.getString("uid"), u.getString("remark"), RoleLevel.ROLE_USER, ago(u, now)));
            }
            devices.add(device);
        }
        for (JSONObject j : list(seed, "orders")) {
            DeviceOrder order = j.toJavaObject(DeviceOrder.class);
            order.setId("DO" + nextId++);
            order.setCreateDate(ago(j, now));
            orders.add(order);
            orderAddresses.put(order.getId(), j.getObject("address", DeviceOrderAddress.class));
        }
        JSONObject books = seed.getJSONObject("addressBooks");
        for (String uid : books.keySet()) {
            List<AddressBook> book = new ArrayList<>();
            for (JSONObject j : list(books, uid)) {
                AddressBook address = j.toJavaObject(AddressBook.class);
                address.setId(nextId++);
                book.add(address);
            }
            addressBooks.put(uid, book);
        }
        long midnight = DateUtils.clearTime(new Date(now)).getTime();
        JSONObject tracks = seed.getJSONObject("positions");
        for (String mac : tracks.keySet()) {
            List<CarGpsInfo> track = new ArrayList<>();
            List<JSONObject> points = list(tracks, mac);
            for (int i = 0; i < points.size(); i++) {
                JSONObject j = points.get(i);
                CarGpsInfo info = new CarGpsInfo();
                info.setLatitude(j.getDoubleValue("lat"));
                info.setLongitude(j.getDoubleValue("lng"));
                info.setSpeed(j.getString("speed"));
                // A point that would fall before today's midnight is moved just after it, so that
                // "today" always has a track.
                long time = ago(j, now).getTime();
                if (time < midnight) {
                    time = midnight + i * 1000L;
                }
                info.setTime(new Date(time));
                track.add(info);
            }
            positions.put(mac, track);
        }
        JSONObject msgs = seed.getJSONObject("messages");
        for (String uid : msgs.keySet()) {
            List<UserMessage> list = new ArrayList<>();
            for (JSONObject j : list(msgs, uid)) {
                UserMessage message = new UserMessage();
                message.setTitle(j.getString("title"));
                message.setContent(j.getString("content"));
                message.setCreateDate(ago(j, now));
                list.add(message);
            }
            messages.put(uid, list);
        }
        JSONObject ver = seed.getJSONObject("version");
        version.setVersionCode(ver.getIntValue("versionCode"));
        version.setUpdateContent(ver.getString("updateContent"));
        version.setUpdateUrl(baseUrl + APK_PATH);
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        return parent.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private static Date ago(JSONObject j, long now) {
        return new Date(now - j.getLongValue("ago") * 1000L);
    }

    private static DeviceUser deviceUser(String uid, String remark, RoleLevel role, Date createDate) {
        DeviceUser user = new DeviceUser();
        user.setUid(uid);
        user.setRemark(remark);
        user.setRoleId(role.getLevel());
        user.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createDate));
        return user;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            if (path.equals("/ver_debug.txt") || path.equals("/ver_release.txt")) {
                String body;
                synchronized (this) {
                    body = JSON.toJSONString(version);
                }
                send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals(APK_PATH)) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            Function<Map<String, String>, ResponseResult<Object>> handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = readForm(exchange);
            String body;
            synchronized (this) {
                ResponseResult<Object> result;
                String signature = HttpSignVerify.buildSignature(HttpSignVerify.paraFilter(params));
                if (!signature.equals(params.get(HttpSignVerify.SIGNATURE))) {
                    result = error(HttpResponse.SIGNING_ERROR);
                } else {
                    try {
                        result = handler.apply(params);
                    } catch (ReplyException e) {
                        result = e.result;
                    } catch (IllegalArgumentException | JSONException e) {
                        result = error(HttpResponse.PARAMETER_ERROR);
                    }
                }
                body = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
            }
            send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A zip of about 64 KB holding one stored AndroidManifest.xml, served as the update apk. */
    private static byte[] buildApk() throws IOException {
        // Android's package installer would reject this file: it has no signature, and its
        // manifest is plain text rather than compiled binary XML.
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.iot.logisticstrack\"/>\n<!--");
        while (text.length() < 64 * 1024) {
            text.append(" filler");
        }
        byte[] data = text.append(" -->\n").toString().getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry("AndroidManifest.xml");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCompressedSize(data.length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- replies ----

    private static ResponseResult<Object> result(HttpResponse response, String msg, Object data) {
        ResponseResult<Object> result = new ResponseResult<>();
        result.setCode(response.getCode());
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    private static ResponseResult<Object> ok(Object data) {
        return result(HttpResponse.SUCCESS, HttpResponse.SUCCESS.getMsg(), data);
    }

    private static ResponseResult<Object> fail(String msg) {
        return result(HttpResponse.FAIL, msg, null);
    }

    private static ResponseResult<Object> error(HttpResponse response) {
        return result(response, response.getMsg(), null);
    }

    /** A required parameter; a missing or empty one ends the request with PARAMETER_ERROR. */
    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    private static <T> T jsonParam(Map<String, String> params, String name, Class<T> type) {
        T value = JSON.parseObject(param(params, name), type);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    /** Thrown by lookups to reply with an error code instead of data. */
    private static class ReplyException extends RuntimeException {
        final ResponseResult<Object> result;

        ReplyException(ResponseResult<Object> result) {
            this.result = result;
        }
    }

    // ---- lookups ----

    private User userById(String uid) {
        return users.stream().filter(u -> u.id.equals(uid)).findFirst().orElse(null);
    }

    private User userByPhone(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    private UserInfoObj userInfo(User user) {
        UserAuthItem item = new UserAuthItem();
        item.setIdentityType(IdentityType.PHONE.getIdentityType());
        item.setIdentifier(user.phone);
        UserInfoObj info = new UserInfoObj();
        info.setId(user.id);
        info.setNickname(user.nickname);
        info.setUserAuthItems(new ArrayList<>(Collections.singletonList(item)));
        return info;
    }

    private Device findDevice(String mac) {
        return devices.stream().filter(d -> d.mac.equals(mac)).findFirst().orElse(null);
    }

    private DeviceOrder findOrder(String id) {
        return orders.stream().filter(o -> o.getId().equals(id)).findFirst().orElse(null);
    }

    private List<DeviceOrder> ordersWhere(Predicate<DeviceOrder> filter) {
        return orders.stream().filter(filter)
                .sorted(Comparator.comparing(DeviceOrder::getCreateDate).reversed())
                .collect(Collectors.toList());
    }

    // ---- users ----

    private ResponseResult<Object> login(Map<String, String> p) {
        param(p, "loginType");
        User user = userByPhone(param(p, "identifier"));
        String certificate = param(p, "certificate");
        if (user == null) {
            return error(HttpResponse.USER_NOT_EXIST);
        }
        if (!user.certificate.equals(certificate)) {
            return error(HttpResponse.PWD_ERROR);
        }
        return ok(userInfo(user));
    }

    private ResponseResult<Object> registration(Map<String, String> p) {
        param(p, "registrationType");
        User user = new User();
        user.phone = param(p, "identifier");
        user.certificate = param(p, "certificate");
        user.nickname = param(p, "nickname");
        if (userByPhone(user.phone) != null) {
            return fail("该手机号已注册");
        }
        user.id = String.valueOf(nextId++);
        users.add(user);
        return ok(null);
    }

    private ResponseResult<Object> resetPwd(Map<String, String> p) {
        param(p, "resetType");
        User user = userByPhone(param(p, "identifier"));
        String certificate = param(p, "certificate");
        if (user == null) {
            return error(HttpResponse.USER_NOT_EXIST);
        }
        user.certificate = certificate;
        return ok(null);
    }

    private ResponseResult<Object> getUserInfo(Map<String, String> p) {
        User user = userById(param(p, "uid"));
        return user == null ? error(HttpResponse.USER_NOT_EXIST) : ok(userInfo(user));
    }

    // ---- devices ----

    private ResponseResult<Object> getDevices(Map<String, String> p) {
        String uid = param(p, "uid");
        List<UserDevice> list = new ArrayList<>();
        for (Device device : devices) {
            if (device.member(uid) != null) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUid(uid);
                userDevice.setDeviceMac(device.mac);
                userDevice.setDeviceInfo(device.info);
                list.add(userDevice);
            }
        }
        return ok(list);
    }

    /** The device named by the deviceMac parameter, or DEVICE_NOT_EXIST. */
    private Device device(Map<String, String> p) {
        Device device = findDevice(param(p, "deviceMac"));
        if (device == null) {
            throw new ReplyException(error(HttpResponse.DEVICE_NOT_EXIST));
        }
        return device;
    }

    /** The device, if the creatorUid parameter is its creator. */
    private Device creatorDevice(Map<String, String> p) {
        Device device = device(p);
        if (!device.creatorUid.equals(param(p, "creatorUid"))) {
            throw new ReplyException(fail("只有设备创建者可以管理用户"));
        }
        return device;
    }

    private ResponseResult<Object> getDeviceUsers(Map<String, String> p) {
        Device device = device(p);
        for (DeviceUser user : device.users) {
            User u = userById(user.getUid());
            user.setNickname(u == null ? null : u.nickname);
        }
        return ok(device.users);
    }

    private ResponseResult<Object> addDeviceUser(Map<String, String> p) {
        Device device = creatorDevice(p);
        User user = userByPhone(param(p, "toAccount"));
        if (user == null) {
            return error(HttpResponse.USER_NOT_EXIST);
        }
        if (device.member(user.id) != null) {
            return fail("该用户已是设备用户");
        }
        DeviceUser deviceUser = deviceUser(user.id, null, RoleLevel.ROLE_USER, new Date());
        deviceUser.setNickname(user.nickname);
        device.users.add(deviceUser);
        return ok(deviceUser);
    }

    private ResponseResult<Object> modifyUserRemark(Map<String, String> p) {
        Device device = creatorDevice(p);
        DeviceUser user = device.member(param(p, "toUid"));
        if (user == null) {
            return fail("该用户不是设备用户");
        }
        user.setRemark(p.get("remark"));
        return ok(null);
    }

    private ResponseResult<Object> deleteDeviceUser(Map<String, String> p) {
        Device device = creatorDevice(p);
        DeviceUser user = device.member(param(p, "toUid"));
        if (user == null) {
            return fail("该用户不是设备用户");
        }
        if (user.getRoleId() == RoleLevel.ROLE_CREATOR.getLevel()) {
            return fail("创建者不能删除");
        }
        device.users.remove(user);
        return ok(null);
    }

    private ResponseResult<Object> renameDevice(Map<String, String> p) {
        String uid = param(p, "uid");
        Device device = device(p);
        String alias = param(p, "deviceAlias");
        if (device.member(uid) == null) {
            return fail("只有设备用户可以重命名设备");
        }
        device.info.setDeviceAlias(alias);
        return result(HttpResponse.SUCCESS, "设备重命名成功", device.info);
    }

    // ---- address book ----

    private ResponseResult<Object> getAddressList(Map<String, String> p) {
        return ok(addressBooks.getOrDefault(param(p, "uid"), new ArrayList<>()));
    }

    private ResponseResult<Object> saveAddress(Map<String, String> p) {
        List<AddressBook> book = addressBooks.computeIfAbsent(param(p, "uid"), k -> new ArrayList<>());
        String type = param(p, "type");
        AddressBook item = jsonParam(p, "item", AddressBook.class);
        if (type.equals("add")) {
            item.setId(nextId++);
            book.add(item);
        } else if (type.equals("update")) {
            int index = indexOfAddress(book, item.getId());
            if (index < 0) {
                return fail("地址不存在");
            }
            book.set(index, item);
        } else {
            throw new IllegalArgumentException("type");
        }
        return result(HttpResponse.SUCCESS, "保存成功", item);
    }

    private ResponseResult<Object> deleteAddress(Map<String, String> p) {
        List<AddressBook> book = addressBooks.getOrDefault(param(p, "uid"), new ArrayList<>());
        int index = indexOfAddress(book, Long.parseLong(param(p, "addressId")));
        if (index < 0) {
            return fail("地址不存在");
        }
        book.remove(index);
        return ok(null);
    }

    private static int indexOfAddress(List<AddressBook> book, long id) {
        for (int i = 0; i < book.size(); i++) {
            if (book.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    // ---- orders ----

    private ResponseResult<Object> getOrderList(Map<String, String> p) {
        param(p, "uid");
        String mac = device(p).mac;
        return ok(ordersWhere(o -> o.getDeviceMac().equals(mac)));
    }

    private ResponseResult<Object> addOrder(Map<String, String> p) {
        DeviceOrder info = jsonParam(p, "orderInfo", DeviceOrder.class);
        DeviceOrderAddress address = jsonParam(p, "orderAddress", DeviceOrderAddress.class);
        if (info.getDeviceMac() == null || findDevice(info.getDeviceMac()) == null) {
            return error(HttpResponse.DEVICE_NOT_EXIST);
        }
        DeviceOrder order = new DeviceOrder();
        order.setId("DO" + nextId++);
        order.setDeviceMac(info.getDeviceMac());
        order.setGoodsName(info.getGoodsName());
        order.setRemark(info.getRemark());
        order.setStatus(DeviceOrderStatus.ORDER.getStatus());
        order.setSenderUid(info.getSenderUid());
        order.setReceiver(info.getReceiver());
        order.setCreateDate(new Date());
        orders.add(order);
        orderAddresses.put(order.getId(), address);
        return result(HttpResponse.SUCCESS, "订单添加成功", order);
    }

    /** The order named by the deviceOrderId parameter, or FAIL. */
    private DeviceOrder order(Map<String, String> p) {
        param(p, "uid");
        DeviceOrder order = findOrder(param(p, "deviceOrderId"));
        if (order == null) {
            throw new ReplyException(fail("订单不存在"));
        }
        return order;
    }

    private ResponseResult<Object> getOrderDetail(Map<String, String> p) {
        DeviceOrder order = order(p);
        DeviceOrderDetailObj detail = new DeviceOrderDetailObj();
        detail.setDeviceOrder(order);
        detail.setOrderAddress(orderAddresses.get(order.getId()));
        return ok(detail);
    }

    private ResponseResult<Object> finishOrder(Map<String, String> p, DeviceOrderStatus status) {
        DeviceOrder order = order(p);
        if (order.getStatus() != DeviceOrderStatus.ORDER.getStatus()) {
            return fail("订单已结束");
        }
        if (status == DeviceOrderStatus.CANCEL && !p.get("uid").equals(order.getSenderUid())) {
            return fail("只有寄件人可以取消订单");
        }
        order.setStatus(status.getStatus());
        return result(HttpResponse.SUCCESS, "操作成功", order);
    }

    // ---- locations and messages ----

    private ResponseResult<Object> getLocations(Map<String, String> p) {
        param(p, "uid");
        Device device = device(p);
        long start = Long.parseLong(param(p, "startTime"));
        long end = Long.parseLong(param(p, "endTime"));
        return ok(positions.getOrDefault(device.mac, new ArrayList<>()).stream()
                .filter(g -> g.getTime().getTime() >= start && g.getTime().getTime() <= end)
                .sorted(Comparator.comparing(CarGpsInfo::getTime))
                .collect(Collectors.toList()));
    }

    private ResponseResult<Object> getMessages(Map<String, String> p) {
        return ok(messages.getOrDefault(param(p, "uid"), new ArrayList<>()).stream()
                .sorted(Comparator.comparing(UserMessage::getCreateDate).reversed())
                .collect(Collectors.toList()));
    }
}
