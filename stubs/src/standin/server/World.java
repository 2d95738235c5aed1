// Part of the stand-in server (see StandInServer): the RPC server's data and calls, kept in memory.
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Accounts, sessions, friends and friend requests, invites, messages, channels (members, invites, join requests,
 * community places), user positions and the cell table. Every call returns the "result" array of its reply: the
 * code first (an Integer), then strings or arrays, in the shape the phone's caller reads.
 */
final class World {
    static final int BAD_SESSION = -1000;

    static final class User {
        int id;
        String email, password, name, firstName = "", lastName = "", nickname = "", status = "", mobile = "",
                city = "", sex = "M";
        int age = -1;
        long registered = System.currentTimeMillis(), posTime;
        boolean hasPos;
        double lon, lat;
        long seq;
    }

    static final class Channel {
        int id, ownerId;
        String name, category, description;
        boolean isPublic;
        long created = System.currentTimeMillis();
        final Set<Integer> members = new LinkedHashSet<Integer>();
    }

    /** A pending item between two parties: a channel invite (from -> to), a join request (from -> channel). */
    static final class Pending {
        int id, channelId, from, to;
        long time = System.currentTimeMillis();
    }

    static final class Place {
        int id, channelId, creatorId, alt;
        double lon, lat;
        String name, tag, description;
        long time = System.currentTimeMillis();
    }

    static final class Message {
        int id, from, to;
        String text;
        long time = System.currentTimeMillis();
        boolean hasPos;
        double lon, lat;
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Set<String> friendships = new LinkedHashSet<String>();
    private final List<Pending> friendRequests = new ArrayList<Pending>();
    private final Set<String> userInvites = new LinkedHashSet<String>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
    private final List<Pending> channelInvites = new ArrayList<Pending>();
    private final List<Pending> joinRequests = new ArrayList<Pending>();
    private final List<Place> places = new ArrayList<Place>();
    private final List<Message> messages = new ArrayList<Message>();
    /** "cid|lac|mnc|mcc" or "area|<text>" -> addresses {text, lon, lat}. */
    private final Map<String, List<String[]>> cells = new LinkedHashMap<String, List<String[]>>();
    private final Random random = new Random();
    private int lastId;

    private int nextId() {
        return ++lastId;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized List<Object> call(String method, List<String> p, long requestId) {
        if (method.equals("loginUser")) return loginUser(arg(p, 0), arg(p, 1));
        if (method.equals("createUserAccount")) return createUserAccount(p);
        if (method.equals("forgotPassword")) return forgotPassword(arg(p, 0));
        User me = users.get(sessions.get(arg(p, 0)));
        if (me == null) {
            return result(BAD_SESSION);
        }
        me.seq = Math.max(me.seq, requestId);
        if (method.equals("logoutUser")) { sessions.remove(arg(p, 0)); return result(0); }
        if (method.equals("changePassword")) return changePassword(me, arg(p, 1), arg(p, 2));
        if (method.equals("grandSync")) return grandSync(me);
        if (method.equals("searchForFriends")) return searchForFriends(me, arg(p, 1));
        if (method.equals("sendFriendRequest")) return sendFriendRequest(me, arg(p, 1));
        if (method.equals("sendInvite")) return sendInvite(me, arg(p, 1), arg(p, 2));
        if (method.equals("sendMessage")) return sendMessage(me, arg(p, 1), arg(p, 2));
        if (method.equals("searchGroup")) return searchGroup(me, arg(p, 1));
        if (method.equals("joinGroup")) return joinGroup(me, arg(p, 1));
        if (method.equals("sendGroupInvite")) return sendGroupInvite(me, arg(p, 1), arg(p, 2));
        if (method.equals("fetchCommunityPois")) return fetchCommunityPois(me, arg(p, 1), arg(p, 2));
        if (method.equals("getMyLocationWithCID")) return getMyLocationWithCID(p);
        if (method.equals("updateMyLocation")) return updateMyLocation(me, arg(p, 1), arg(p, 2));
        if (method.equals("getFriendsLocation")) return getFriendsLocation(me);
        if (method.equals("SyncPOIS")) return syncPois(me);
        return result(555, "Unknown method " + method);
    }

    private static String arg(List<String> p, int i) {
        return i < p.size() && p.get(i) != null ? p.get(i) : "";
    }

    private static List<Object> result(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    // ---------------------------------------------------------------- accounts

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private List<Object> loginUser(String email, String password) {
        User u = byEmail(email);
        if (u == null || !u.password.equals(password)) {
            return result(-1);
        }
        String session;
        do {
            session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (sessions.containsKey(session));
        sessions.put(session, u.id);
        return result(0, session, String.valueOf(u.seq));
    }

    /** email, password, name, three unused, sex, one unused. */
    private List<Object> createUserAccount(List<String> p) {
        String email = arg(p, 0).trim();
        if (email.indexOf('@') < 1 || email.indexOf('.') < 0) {
            return result(555, "Invalid Email ID!");
        }
        if (arg(p, 1).length() == 0) {
            return result(555, "Password is required!");
        }
        if (byEmail(email) != null) {
            return result(-1);
        }
        User u = addUser(email, arg(p, 1), arg(p, 2).trim());
        if (arg(p, 6).length() > 0) {
            u.sex = arg(p, 6);
        }
        System.out.println("[stand-in] account " + u.id + " created for " + u.email + " (activation mail not sent)");
        return result(0);
    }

    User addUser(String email, String password, String name) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = password;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private List<Object> forgotPassword(String email) {
        User u = byEmail(email);
        if (u == null) {
            return result(-2);
        }
        System.out.println("[stand-in] password reminder mailed to " + u.email);
        return result(0);
    }

    private List<Object> changePassword(User me, String oldPassword, String newPassword) {
        if (!me.password.equals(oldPassword)) {
            return result(-1);
        }
        if (newPassword.trim().length() == 0) {
            return result(-2);
        }
        me.password = newPassword;
        return result(0);
    }

    // ---------------------------------------------------------------- friends, invites, messages

    private static String pair(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    boolean areFriends(int a, int b) {
        return friendships.contains(pair(a, b));
    }

    void befriend(int a, int b) {
        friendships.add(pair(a, b));
        for (int k = friendRequests.size() - 1; k >= 0; k--) {
            Pending r = friendRequests.get(k);
            if (pair(r.from, r.to).equals(pair(a, b))) {
                friendRequests.remove(k);
            }
        }
    }

    private Pending friendRequest(int from, int to) {
        for (Pending r : friendRequests) {
            if (r.from == from && r.to == to) {
                return r;
            }
        }
        return null;
    }

    void requestFriend(int from, int to) {
        if (friendRequest(from, to) == null && !areFriends(from, to)) {
            Pending r = new Pending();
            r.id = nextId();
            r.from = from;
            r.to = to;
            friendRequests.add(r);
        }
    }

    private List<Object> searchForFriends(User me, String query) {
        String q = query.trim().toLowerCase();
        List<Object> out = result(0);
        for (User u : users.values()) {
            String text = (u.email + " " + u.name + " " + u.firstName + " " + u.lastName + " " + u.nickname + " "
                    + u.mobile + " " + u.city).toLowerCase();
            if (u != me && text.contains(q)) {
                // The phone reads fields 1..5 into Friend(id, f3, f4, f2, f5, f1): status, screen name, first
                // name, last name, nickname; then sex, photo (9) and the sign-up time in ms (11).
                out.add(result(u.id, orNull(u.status), orNull(u.name), orNull(u.firstName), orNull(u.lastName),
                        orNull(u.nickname), u.sex.startsWith("F") ? "Female" : "Male", "null", "null", "null",
                        "null", String.valueOf(u.registered)));
            }
        }
        if (out.size() == 1) {
            out.add(0);
        }
        return out;
    }

    private static String orNull(String s) {
        return s == null || s.length() == 0 ? "null" : s;
    }

    private List<Object> sendFriendRequest(User me, String friendId) {
        User u = users.get(parseInt(friendId));
        if (u == null || u == me) {
            return result(555, "No such user!");
        }
        if (areFriends(me.id, u.id)) {
            return result(-2);
        }
        if (friendRequest(me.id, u.id) != null) {
            return result(-1);
        }
        if (friendRequest(u.id, me.id) != null) {
            befriend(me.id, u.id); // asking back someone who asked first makes the friendship
        } else {
            requestFriend(me.id, u.id);
        }
        return result(0);
    }

    /** An invite names an existing user by e-mail (or mobile) and reaches them as a friend request. */
    private List<Object> sendInvite(User me, String email, String mobile) {
        User u = byEmail(email);
        for (User v : users.values()) {
            if (u == null && mobile.trim().length() > 0 && v.mobile.equals(mobile.trim())) {
                u = v;
            }
        }
        if (u == null || u == me) {
            return result(-1);
        }
        if (!userInvites.add(me.id + ">" + u.id) || areFriends(me.id, u.id)) {
            return result(1);
        }
        requestFriend(me.id, u.id);
        return result(0);
    }

    private List<Object> sendMessage(User me, String toIds, String text) {
        int sent = 0;
        for (String to : toIds.split(",")) {
            User u = users.get(parseInt(to.trim()));
            if (u != null) {
                Message m = new Message();
                m.id = nextId();
                m.from = me.id;
                m.to = u.id;
                m.text = text;
                m.hasPos = me.hasPos;
                m.lon = me.lon;
                m.lat = me.lat;
                messages.add(m);
                sent++;
            }
        }
        return sent == 0 ? result(-1) : result(0);
    }

    void addMessage(int from, int to, String text) {
        Message m = new Message();
        m.id = nextId();
        m.from = from;
        m.to = to;
        m.text = text;
        messages.add(m);
    }

    // ---------------------------------------------------------------- channels

    Channel addChannel(int ownerId, String name, String category, String description, boolean isPublic) {
        Channel c = new Channel();
        c.id = channels.size() + 1;
        c.ownerId = ownerId;
        c.name = name;
        c.category = category;
        c.description = description;
        c.isPublic = isPublic;
        c.members.add(ownerId);
        channels.put(c.id, c);
        return c;
    }

    Channel channelByName(String name) {
        for (Channel c : channels.values()) {
            if (c.name.equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }

    /** 1 owner, 2 member, 3 neither (the phone sets flags 8, 4 or 16). */
    private static int relation(Channel c, User me) {
        return c.ownerId == me.id ? 1 : c.members.contains(me.id) ? 2 : 3;
    }

    private List<Object> channelRecord(Channel c, User me) {
        return result(String.valueOf(c.id), String.valueOf(c.ownerId), c.name, c.category, date(c.created),
                c.description, String.valueOf(c.isPublic), String.valueOf(relation(c, me)), String.valueOf(c.ownerId));
    }

    private List<Object> searchGroup(User me, String text) {
        String q = text.trim().toLowerCase();
        List<Object> out = result(0, "0");
        for (Channel c : channels.values()) {
            if ((c.name + " " + c.category).toLowerCase().contains(q)) {
                // id, owner (kind), name, category, created, description, public, members, relation
                List<Object> r = channelRecord(c, me);
                r.set(7, String.valueOf(c.members.size()));
                r.set(8, String.valueOf(relation(c, me)));
                out.add(r);
            }
        }
        if (out.size() == 2) {
            return result(1);
        }
        out.set(1, String.valueOf(out.size() - 2));
        return out;
    }

    private Pending pendingFor(List<Pending> list, int channelId, int from, int to) {
        for (Pending x : list) {
            if (x.channelId == channelId && (from < 0 || x.from == from) && (to < 0 || x.to == to)) {
                return x;
            }
        }
        return null;
    }

    /** A public channel, or one the user is invited to, is joined; a private one gets a join request. */
    private List<Object> joinGroup(User me, String ids) {
        int done = 0;
        for (String s : ids.split(",")) {
            Channel c = channels.get(parseInt(s.trim()));
            if (c == null) {
                continue;
            }
            Pending invite = pendingFor(channelInvites, c.id, -1, me.id);
            if (c.isPublic || invite != null || c.members.contains(me.id)) {
                join(c, me.id);
            } else {
                requestJoin(c, me.id);
            }
            done++;
        }
        return done == 0 ? result(-1) : result(0);
    }

    void join(Channel c, int userId) {
        c.members.add(userId);
        for (int k = channelInvites.size() - 1; k >= 0; k--) {
            if (channelInvites.get(k).channelId == c.id && channelInvites.get(k).to == userId) {
                channelInvites.remove(k);
            }
        }
        for (int k = joinRequests.size() - 1; k >= 0; k--) {
            if (joinRequests.get(k).channelId == c.id && joinRequests.get(k).from == userId) {
                joinRequests.remove(k);
            }
        }
    }

    void requestJoin(Channel c, int userId) {
        if (!c.members.contains(userId) && pendingFor(joinRequests, c.id, userId, -1) == null) {
            Pending r = new Pending();
            r.id = nextId();
            r.channelId = c.id;
            r.from = userId;
            joinRequests.add(r);
        }
    }

    void inviteToChannel(Channel c, int from, int to) {
        if (!c.members.contains(to) && pendingFor(channelInvites, c.id, -1, to) == null) {
            Pending r = new Pending();
            r.id = nextId();
            r.channelId = c.id;
            r.from = from;
            r.to = to;
            channelInvites.add(r);
        }
    }

    private List<Object> sendGroupInvite(User me, String friendIds, String groupId) {
        Channel c = channels.get(parseInt(groupId.trim()));
        if (c == null || !c.members.contains(me.id)) {
            return result(-1, "You are not a member of this channel");
        }
        int invited = 0;
        for (String s : friendIds.split(",")) {
            User u = users.get(parseInt(s.trim()));
            if (u != null && u != me) {
                inviteToChannel(c, me.id, u.id);
                invited++;
            }
        }
        return invited == 0 ? result(-2, "No friend to invite") : result(0);
    }

    Place addPlace(Channel c, int creatorId, double lon, double lat, String name, String tag, String description) {
        Place pl = new Place();
        pl.id = places.size() + 1;
        pl.channelId = c.id;
        pl.creatorId = creatorId;
        pl.lon = lon;
        pl.lat = lat;
        pl.name = name;
        pl.tag = tag;
        pl.description = description;
        places.add(pl);
        return pl;
    }

    private List<Object> placeRecord(Place pl) {
        return result(String.valueOf(pl.id), String.valueOf(pl.lon), String.valueOf(pl.lat), String.valueOf(pl.alt),
                date(pl.time), String.valueOf(pl.channelId), pl.name, pl.description, pl.tag, "1");
    }

    /** groupIds "3,7", box "west,north,east,south": the places of those channels (public or joined) in the box. */
    private List<Object> fetchCommunityPois(User me, String groupIds, String box) {
        String[] b = box.split(",");
        double w, n, e, s;
        try {
            w = Double.parseDouble(b[0].trim());
            n = Double.parseDouble(b[1].trim());
            e = Double.parseDouble(b[2].trim());
            s = Double.parseDouble(b[3].trim());
        } catch (RuntimeException ex) {
            return result(555, "Bad box: " + box);
        }
        Set<Integer> wanted = new LinkedHashSet<Integer>();
        for (String id : groupIds.split(",")) {
            Channel c = channels.get(parseInt(id.trim()));
            if (c != null && (c.isPublic || c.members.contains(me.id))) {
                wanted.add(c.id);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Place pl : places) {
            if (wanted.contains(pl.channelId) && pl.lon >= Math.min(w, e) && pl.lon <= Math.max(w, e)
                    && pl.lat >= Math.min(s, n) && pl.lat <= Math.max(s, n)) {
                rows.add(placeRecord(pl));
            }
        }
        return result(0, rows, result(String.valueOf(w), String.valueOf(n), String.valueOf(e), String.valueOf(s)));
    }

    private List<Object> syncPois(User me) {
        List<Object> rows = new ArrayList<Object>();
        for (Place pl : places) {
            if (channels.get(pl.channelId).members.contains(me.id)) {
                rows.add(placeRecord(pl));
            }
        }
        return result(0, rows);
    }

    // ---------------------------------------------------------------- positions and cells

    void addCell(String key, String address, String lon, String lat) {
        List<String[]> list = cells.get(key);
        if (list == null) {
            cells.put(key, list = new ArrayList<String[]>());
        }
        list.add(new String[] {address, lon, lat});
    }

    /** cellId, lac, mnc, mcc, broadcast area text: one address gives [0,[lon,lat]], several [-1,[[addr,lon,lat],..]]. */
    private List<Object> getMyLocationWithCID(List<String> p) {
        List<String[]> found = cells.get(parseInt(arg(p, 1)) + "|" + parseInt(arg(p, 2)) + "|" + parseInt(arg(p, 3))
                + "|" + parseInt(arg(p, 4)));
        if (found == null && arg(p, 5).trim().length() > 0) {
            found = cells.get("area|" + arg(p, 5).trim().toLowerCase());
        }
        if (found == null) {
            return result(1, "Location not known for this cell");
        }
        if (found.size() == 1) {
            return result(0, result(found.get(0)[1], found.get(0)[2]));
        }
        List<Object> list = new ArrayList<Object>();
        for (String[] a : found) {
            list.add(result((Object[]) a));
        }
        return result(-1, list);
    }

    /** lon, lat (in that order), then the cell and its box, which the stand-in does not keep. */
    private List<Object> updateMyLocation(User me, String lon, String lat) {
        try {
            setPosition(me, Double.parseDouble(lon.trim()), Double.parseDouble(lat.trim()));
        } catch (RuntimeException ex) {
            return result(555, "Bad position");
        }
        return result(0);
    }

    void setPosition(User u, double lon, double lat) {
        u.lon = lon;
        u.lat = lat;
        u.hasPos = true;
        u.posTime = System.currentTimeMillis();
    }

    private List<Object> getFriendsLocation(User me) {
        List<Object> out = new ArrayList<Object>();
        for (User u : users.values()) {
            if (areFriends(me.id, u.id)) {
                out.add(friendRecord(u));
            }
        }
        return result(0, out);
    }

    // ---------------------------------------------------------------- grandSync

    /** ["id","firstName","lastName","screenName","nickname","statusText","age","lon","lat","agoText"] */
    private List<Object> friendRecord(User u) {
        return result(String.valueOf(u.id), u.firstName, u.lastName, u.name, u.nickname, u.status,
                String.valueOf(u.age), u.hasPos ? String.valueOf(u.lon) : "0", u.hasPos ? String.valueOf(u.lat) : "0",
                u.hasPos ? ago(u.posTime) : "");
    }

    private static String ago(long t) {
        // The phone appends " ago" and looks for "minutes" or "seconds" (a friend near by).
        long sec = (System.currentTimeMillis() - t) / 1000;
        return sec < 60 ? sec + " seconds" : sec < 3600 ? sec / 60 + " minutes" : sec < 86400 ? sec / 3600 + " hours"
                : sec / 86400 + " days";
    }

    /** [0, friends, friend requests, channels, channel invites, channel requests, messages] */
    private List<Object> grandSync(User me) {
        List<Object> friends = new ArrayList<Object>(), requests = new ArrayList<Object>(),
                mine = new ArrayList<Object>(), invites = new ArrayList<Object>(), joins = new ArrayList<Object>(),
                inbox = new ArrayList<Object>();
        for (User u : users.values()) {
            if (areFriends(me.id, u.id)) {
                friends.add(friendRecord(u));
            }
        }
        for (Pending r : friendRequests) {
            if (r.to == me.id) {
                requests.add(friendRecord(users.get(r.from)));
            }
        }
        for (Channel c : channels.values()) {
            if (c.members.contains(me.id)) {
                mine.add(channelRecord(c, me));
            }
        }
        for (Pending r : channelInvites) {
            if (r.to == me.id) {
                User from = users.get(r.from);
                invites.add(result(String.valueOf(r.id), date(r.time), channelRecord(channels.get(r.channelId), me),
                        result(String.valueOf(from.id), from.name, from.status, from.email)));
            }
        }
        for (Pending r : joinRequests) {
            if (channels.get(r.channelId).ownerId == me.id) {
                joins.add(result(String.valueOf(r.id), date(r.time), String.valueOf(r.channelId),
                        friendRecord(users.get(r.from))));
            }
        }
        for (Message m : messages) {
            if (m.to == me.id) {
                inbox.add(result(String.valueOf(m.id), String.valueOf(m.from), users.get(m.from).name, m.text,
                        date(m.time), m.hasPos ? String.valueOf(m.lon) : "0", m.hasPos ? String.valueOf(m.lat) : "0"));
            }
        }
        return result(0, friends, requests, mine, invites, joins, inbox);
    }

    // ---------------------------------------------------------------- helpers and seed

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** Reads the seed format described in StandInServer. */
    synchronized void load(Reader in) throws IOException {
        BufferedReader r = new BufferedReader(in);
        String line;
        int no = 0;
        while ((line = r.readLine()) != null) {
            no++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                seedLine(f);
            } catch (RuntimeException e) {
                throw new IOException("seed line " + no + ": " + e.getMessage() + ": " + line, e);
            }
        }
    }

    private static String f(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    private User seedUser(String email) {
        User u = byEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        return u;
    }

    private Channel seedChannel(String name) {
        Channel c = channelByName(name);
        if (c == null) {
            throw new IllegalArgumentException("no channel " + name);
        }
        return c;
    }

    private void seedLine(String[] f) {
        String kind = f[0].trim();
        if (kind.equals("user")) {
            User u = addUser(f(f, 1), f(f, 2), f(f, 3));
            u.firstName = f(f, 4);
            u.lastName = f(f, 5);
            u.mobile = f(f, 6);
            u.city = f(f, 7);
            u.sex = f(f, 8).length() > 0 ? f(f, 8) : "M";
            if (f(f, 9).length() > 0) {
                setPosition(u, Double.parseDouble(f(f, 9)), Double.parseDouble(f(f, 10)));
            }
        } else if (kind.equals("friends")) {
            befriend(seedUser(f(f, 1)).id, seedUser(f(f, 2)).id);
        } else if (kind.equals("request")) {
            requestFriend(seedUser(f(f, 1)).id, seedUser(f(f, 2)).id);
        } else if (kind.equals("channel")) {
            addChannel(seedUser(f(f, 1)).id, f(f, 2), f(f, 3), f(f, 4), !f(f, 5).equalsIgnoreCase("private"));
        } else if (kind.equals("member")) {
            join(seedChannel(f(f, 1)), seedUser(f(f, 2)).id);
        } else if (kind.equals("invite")) {
            inviteToChannel(seedChannel(f(f, 1)), seedUser(f(f, 2)).id, seedUser(f(f, 3)).id);
        } else if (kind.equals("joinrequest")) {
            requestJoin(seedChannel(f(f, 1)), seedUser(f(f, 2)).id);
        } else if (kind.equals("place")) {
            addPlace(seedChannel(f(f, 1)), seedUser(f(f, 2)).id, Double.parseDouble(f(f, 3)),
                    Double.parseDouble(f(f, 4)), f(f, 5), f(f, 6), f(f, 7));
        } else if (kind.equals("message")) {
            addMessage(seedUser(f(f, 1)).id, seedUser(f(f, 2)).id, f(f, 3));
        } else if (kind.equals("cell")) {
            addCell(parseInt(f(f, 1)) + "|" + parseInt(f(f, 2)) + "|" + parseInt(f(f, 3)) + "|" + parseInt(f(f, 4)),
                    f(f, 5), String.valueOf(Double.parseDouble(f(f, 6))), String.valueOf(Double.parseDouble(f(f, 7))));
        } else if (kind.equals("area")) {
            addCell("area|" + f(f, 1).toLowerCase(), f(f, 2), String.valueOf(Double.parseDouble(f(f, 3))),
                    String.valueOf(Double.parseDouble(f(f, 4))));
        } else {
            throw new IllegalArgumentException("unknown record " + kind);
        }
    }
}
