// Stand-in for the app's API server (its data): the in-memory state of ApiServer, loaded from
// stubs/server/seed.json, and the JSON shapes of the app's models (notes/core.md §1.3). Not the real server.
package com.ixsatro.gameshow.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ApiState {

    static final int PAGE_SIZE = 10;

    static class UserRow {
        int uid, sex, nature, anchor, anchor_id, city, area;
        String username = "", mobile = "", userpwd = "", openid = "", type = "", nick = "", signature = "";
        String avatar = "", user_level = "", name_color = "", style = "", need_update_info = "0";
        long birthday, ago, add_time;
        boolean forbidden;
        JsonArray province;
    }

    static class VideoRow {
        int vid, uid, cid, click_num, up_count, sr_count, is_live;
        String md5key = "", title = "", sub_title = "", image = "";
        long ago, add_time;
        boolean deleted;
    }

    /** type 2: on a video, 8: on a reprint; target is that id. content is plain text. */
    static class CommentRow {
        int id, type, target, uid, pid, up_count;
        String content = "";
        long ago, add_time;
    }

    /** A reprint of video vid by uid; content is plain text. */
    static class ReprintRow {
        int id, vid, uid, up_count;
        String content = "";
        long ago, add_time;
    }

    static class Category { int id; String name, image; List<Integer> vids; }

    static class Banner { String sign, type, name, image, page = ""; int vid; }

    static class Version { int version_code; boolean mandatory; String update_info, apk; }

    // seed.json
    Map<String, String> games;
    List<UserRow> users;
    List<int[]> follows;
    List<VideoRow> videos;
    String video_file, duration, run_image, default_avatar;
    List<CommentRow> comments;
    List<ReprintRow> reprints;
    List<Category> categories;
    List<Banner> banners;
    List<Integer> hot_anchors;
    JsonArray levels, switches;
    Version version;

    // built at load
    transient String base;
    transient final Set<String> following = new HashSet<String>(); // "from>to"
    transient final Set<String> praises = new HashSet<String>();   // "type:id:uid"
    transient final Set<String> collects = new HashSet<String>();  // "uid:vid"

    static ApiState load(File seed, long now) throws IOException {
        Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), "UTF-8");
        try {
            ApiState st = new Gson().fromJson(in, ApiState.class);
            for (UserRow u : st.users) u.add_time = now - u.ago;
            for (VideoRow v : st.videos) v.add_time = now - v.ago;
            for (CommentRow c : st.comments) c.add_time = now - c.ago;
            for (ReprintRow r : st.reprints) r.add_time = now - r.ago;
            for (int[] f : st.follows) st.following.add(f[0] + ">" + f[1]);
            return st;
        } finally {
            in.close();
        }
    }

    // ---- look-ups

    UserRow user(int uid) {
        for (UserRow u : users) if (u.uid == uid) return u;
        return null;
    }

    UserRow userByMobile(String mobile) {
        for (UserRow u : users) if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        return null;
    }

    /** Log-in name: the mobile number or the user name. */
    UserRow userByLogin(String name) {
        UserRow u = userByMobile(name);
        if (u != null) return u;
        for (UserRow x : users) if (!name.isEmpty() && name.equals(x.username)) return x;
        return null;
    }

    UserRow userByOpenid(String openid) {
        for (UserRow u : users) if (!openid.isEmpty() && openid.equals(u.openid)) return u;
        return null;
    }

    UserRow userByNick(String nick) {
        for (UserRow u : users) if (!nick.isEmpty() && nick.equals(u.nick)) return u;
        return null;
    }

    UserRow newUser(long now) {
        UserRow u = new UserRow();
        for (UserRow x : users) u.uid = Math.max(u.uid, x.uid);
        u.uid++;
        u.add_time = now;
        u.avatar = default_avatar;
        u.need_update_info = "1";
        users.add(u);
        return u;
    }

    /** A video that is not deleted, or null. */
    VideoRow video(int vid) {
        for (VideoRow v : videos) if (v.vid == vid && !v.deleted) return v;
        return null;
    }

    VideoRow videoByMd5(String md5key) {
        for (VideoRow v : videos) if (v.md5key.equals(md5key) && !v.deleted) return v;
        return null;
    }

    CommentRow comment(int id) {
        for (CommentRow c : comments) if (c.id == id) return c;
        return null;
    }

    /** A reprint whose original is still there, or null. */
    ReprintRow reprint(int id) {
        for (ReprintRow r : reprints) if (r.id == id && video(r.vid) != null) return r;
        return null;
    }

    List<VideoRow> liveVideos() {
        List<VideoRow> list = new ArrayList<VideoRow>();
        for (VideoRow v : videos) if (!v.deleted) list.add(v);
        return list;
    }

    List<CommentRow> commentsOn(int type, int target) {
        List<CommentRow> list = new ArrayList<CommentRow>();
        for (CommentRow c : comments) if (c.type == type && c.target == target) list.add(c);
        return list;
    }

    // ---- counts and per-viewer flags

    int fans(int uid) {
        int n = 0;
        for (String f : following) if (f.endsWith(">" + uid)) n++;
        return n;
    }

    int videoCount(int uid) {
        int n = 0;
        for (VideoRow v : videos) if (v.uid == uid && !v.deleted) n++;
        return n;
    }

    int praised(int type, int id, int viewer) {
        return praises.contains(type + ":" + id + ":" + viewer) ? 1 : 0;
    }

    /** focus_user_state of target seen by viewer (notes/core.md §2.4). */
    int focus(int viewer, int target) {
        if (viewer == 0 || viewer == target) return 0;
        boolean a = following.contains(viewer + ">" + target), b = following.contains(target + ">" + viewer);
        return a ? (b ? 1 : 4) : (b ? 3 : 2);
    }

    // ---- lists

    static final Comparator<VideoRow> NEWEST = new Comparator<VideoRow>() {
        public int compare(VideoRow a, VideoRow b) {
            return a.add_time != b.add_time ? Long.compare(b.add_time, a.add_time) : b.vid - a.vid;
        }
    };
    static final Comparator<VideoRow> MOST_PLAYED = new Comparator<VideoRow>() {
        public int compare(VideoRow a, VideoRow b) {
            return b.click_num - a.click_num;
        }
    };
    static final Comparator<VideoRow> MOST_PRAISED = new Comparator<VideoRow>() {
        public int compare(VideoRow a, VideoRow b) {
            return a.up_count != b.up_count ? b.up_count - a.up_count : b.click_num - a.click_num;
        }
    };
    static final Comparator<CommentRow> NEWEST_COMMENT = new Comparator<CommentRow>() {
        public int compare(CommentRow a, CommentRow b) {
            return a.add_time != b.add_time ? Long.compare(b.add_time, a.add_time) : b.id - a.id;
        }
    };
    static final Comparator<CommentRow> MOST_PRAISED_COMMENT = new Comparator<CommentRow>() {
        public int compare(CommentRow a, CommentRow b) {
            return b.up_count - a.up_count;
        }
    };

    List<VideoRow> sorted(List<VideoRow> list, Comparator<VideoRow> order) {
        Collections.sort(list, order);
        return list;
    }

    /** Most played of the last week or month ("cycle"), at most max. */
    List<VideoRow> top(String cycle, long now, int max) {
        long since = now - ("month".equals(cycle) ? 30 : 7) * 86400L;
        List<VideoRow> list = new ArrayList<VideoRow>();
        for (VideoRow v : sorted(liveVideos(), MOST_PLAYED)) {
            if (v.add_time >= since && list.size() < max) list.add(v);
        }
        return list;
    }

    // ---- JSON of the app's models

    String url(String file) {
        if (file == null || file.isEmpty()) return "";
        return file.startsWith("http") ? file : base + "/files/" + file;
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String userShareUrl(UserRow u) {
        return base + "/share/user/" + u.uid;
    }

    String videoShareUrl(VideoRow v) {
        return base + "/video/play/" + v.md5key;
    }

    /** model.User; mobile and openid only for the user's own view. */
    JsonObject userJson(UserRow u, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("username", u.username);
        o.addProperty("nick", u.nick);
        o.addProperty("nature", u.nature);
        o.addProperty("sex", u.sex);
        o.addProperty("birthday", u.birthday);
        o.addProperty("head_image_url", url(u.avatar));
        o.addProperty("signature", u.signature);
        if (u.province != null) o.add("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("area", u.area);
        o.addProperty("add_time", u.add_time);
        o.addProperty("v_count", videoCount(u.uid));
        o.addProperty("f_count", fans(u.uid));
        o.addProperty("isQQlogin", "qq".equals(u.type));
        o.addProperty("focus_user_state", focus(viewer, u.uid));
        o.addProperty("need_update_info", u.need_update_info);
        int clicks = 0;
        for (VideoRow v : videos) if (v.uid == u.uid && !v.deleted) clicks += v.click_num;
        o.addProperty("hot_index", (double) clicks);
        o.addProperty("type", u.type);
        o.addProperty("anchor_id", u.anchor_id);
        o.addProperty("anchor", u.anchor);
        o.addProperty("share_url", userShareUrl(u));
        o.addProperty("user_level", u.user_level);
        o.addProperty("name_color", u.name_color);
        o.addProperty("style", u.style);
        if (viewer == u.uid) {
            o.addProperty("mobile", u.mobile);
            o.addProperty("openid", u.openid);
        }
        return o;
    }

    /** model.DefaultUser, the profile form of get_user_default_info. */
    JsonObject defaultUserJson(UserRow u) {
        JsonObject o = new JsonObject();
        o.addProperty("signature", u.signature);
        o.addProperty("birthday", u.birthday);
        o.add("level_group", levels);
        o.addProperty("nature", u.nature);
        o.addProperty("head_image_url", url(u.avatar));
        o.addProperty("nick", u.nick);
        o.addProperty("sex", u.sex);
        return o;
    }

    private void author(JsonObject o, int uid, int viewer) {
        UserRow a = user(uid);
        o.addProperty("uid", uid);
        o.addProperty("nick", a == null ? "" : a.nick);
        o.addProperty("head_image_url", a == null ? "" : url(a.avatar));
        o.addProperty("sex", a == null ? 0 : a.sex);
        o.addProperty("user_level", a == null ? "" : a.user_level);
        o.addProperty("name_color", a == null ? "" : a.name_color);
        o.addProperty("focus_user_state", focus(viewer, uid));
    }

    /** model.Video of a video row. */
    JsonObject videoJson(VideoRow v, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("vid", v.vid);
        o.addProperty("rid", 0);
        author(o, v.uid, viewer);
        o.addProperty("title", v.title);
        o.addProperty("sub_title", v.sub_title);
        o.addProperty("image_url", url(v.image));
        o.addProperty("duration", duration);
        o.addProperty("click_num", v.click_num);
        o.addProperty("is_live", v.is_live);
        o.addProperty("video_nick", "");
        o.addProperty("add_time", v.add_time);
        o.addProperty("content", "");
        o.addProperty("praised", praised(2, v.vid, viewer));
        o.addProperty("sr_count", v.sr_count);
        o.addProperty("comment_count", commentsOn(2, v.vid).size());
        o.addProperty("up_count", v.up_count);
        o.addProperty("share_url", videoShareUrl(v));
        return o;
    }

    /** model.Video of a reprint row: the reprinter as author, the original's picture and title, rid > 0. */
    JsonObject reprintRowJson(ReprintRow r, int viewer) {
        VideoRow v = video(r.vid);
        JsonObject o = videoJson(v, viewer);
        author(o, r.uid, viewer);
        o.addProperty("rid", r.id);
        UserRow a = user(v.uid);
        o.addProperty("video_nick", a == null ? "" : a.nick);
        o.addProperty("add_time", r.add_time);
        o.addProperty("content", urlEncode(r.content));
        o.addProperty("praised", praised(8, r.id, viewer));
        o.addProperty("up_count", r.up_count);
        o.addProperty("comment_count", commentsOn(8, r.id).size());
        o.addProperty("sr_count", 0);
        return o;
    }

    /** model.ReprintDetail: flat reprint fields plus the original video under "original". */
    JsonObject reprintJson(ReprintRow r, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("original_id", r.vid);
        author(o, r.uid, viewer);
        o.addProperty("praised", praised(8, r.id, viewer));
        o.addProperty("is_live", 0);
        o.addProperty("add_time", r.add_time);
        o.addProperty("content", urlEncode(r.content));
        o.addProperty("up_count", r.up_count);
        o.addProperty("comment_count", commentsOn(8, r.id).size());
        o.add("original", videoJson(video(r.vid), viewer));
        return o;
    }

    /** model.VideoDetail. */
    JsonObject detailJson(VideoRow v, int viewer) {
        UserRow a = user(v.uid);
        JsonObject o = new JsonObject();
        o.addProperty("vid", v.vid);
        o.addProperty("cid", v.cid);
        o.addProperty("cat_name", games.containsKey("" + v.cid) ? games.get("" + v.cid) : "");
        o.addProperty("android_download_url", url("game_" + v.cid + ".apk"));
        o.addProperty("title", v.title);
        o.addProperty("sub_title", v.sub_title);
        o.addProperty("image_url", url(v.image));
        o.addProperty("video_url", url(video_file));
        o.addProperty("add_time", v.add_time);
        o.addProperty("uid", v.uid);
        o.addProperty("nick", a == null ? "" : a.nick);
        o.addProperty("head_image_url", a == null ? "" : url(a.avatar));
        o.addProperty("signature", a == null ? "" : a.signature);
        o.addProperty("sex", a == null ? 0 : a.sex);
        o.addProperty("nature", a == null ? 0 : a.nature);
        o.addProperty("f_count", fans(v.uid));
        o.addProperty("video_count", videoCount(v.uid));
        o.addProperty("focus_user_state", focus(viewer, v.uid));
        o.addProperty("up_count", v.up_count);
        o.addProperty("sr_count", v.sr_count);
        o.addProperty("click_num", v.click_num);
        o.addProperty("hot_index", v.click_num + 10 * v.up_count);
        o.addProperty("praised", praised(2, v.vid, viewer));
        o.addProperty("collected", collects.contains(viewer + ":" + v.vid) ? 1 : 0);
        o.addProperty("comment_count", commentsOn(2, v.vid).size());
        o.addProperty("share_url", videoShareUrl(v));
        o.addProperty("is_live", v.is_live);
        return o;
    }

    /** model.Comment; to_nick names the author of the replied comment. */
    JsonObject commentJson(CommentRow c, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("vid", c.target);
        author(o, c.uid, viewer);
        o.addProperty("pid", c.pid);
        CommentRow p = c.pid > 0 ? comment(c.pid) : null;
        UserRow to = p == null ? null : user(p.uid);
        o.addProperty("to_nick", to == null ? "" : to.nick);
        o.addProperty("content", c.content);
        o.addProperty("add_time", c.add_time);
        o.addProperty("up_count", c.up_count);
        o.addProperty("praised", praised(6, c.id, viewer));
        return o;
    }
}
