package stubs;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in server: a plain stand-in for the member (sign-in) service, keeping its
 * accounts in memory and answering proto.MemberResult.Member bytes (stubs/api-member.md).
 */
class MemberApi {
    private static final String NEW_TASKS = "[{\"id\":\"read\",\"name\":\"每日阅读\",\"exp\":5,\"count\":0,\"max\":1},"
            + "{\"id\":\"share\",\"name\":\"分享书籍\",\"exp\":2,\"count\":0,\"max\":3}]";

    static class Member {
        String qid, pwd, id, q = "", t = "", nick, head = "", tasks = NEW_TASKS;
        int sex, exp, lastModify;
    }

    private final Map<String, Member> byId = new HashMap<String, Member>();
    private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
    private int nextQid = 10001;
    private int uploads;

    synchronized byte[] handle(String base, String path, Map<String, String> p, byte[] body) throws IOException {
        if (path.endsWith("/novel/upload.php")) return upload(base, p, body);
        String op = p.get("op");
        if ("login".equals(op)) {
            Member m = byId.get(p.get("id"));
            if (m == null || !m.pwd.equals(p.get("pwd"))) return error(2, "帐号或密码错误");
            newSession(m);
            return reply(m);
        }
        if ("register".equals(op)) {
            if (p.containsKey("q")) return rename(p);
            String id = p.get("id"), pwd = p.get("pwd");
            if (empty(id) || empty(pwd)) return error(3, "帐号和密码不能为空");
            if (byId.containsKey(id)) return error(1, "帐号已存在");
            Member m = new Member();
            m.id = id;
            m.pwd = pwd;
            m.qid = String.valueOf(nextQid++);
            m.nick = empty(p.get("nick")) ? id : p.get("nick");
            byId.put(id, m);
            newSession(m);
            return reply(m);
        }
        Member m = session(p);
        if (m == null) return error(2, "登录已失效");
        String a = p.get("a");
        if ("appGetMemberInfo".equals(a)) {
            if (number(p.get("modify_exp_time")) > m.lastModify) {
                m.exp = number(p.get("exp"));
                m.lastModify = number(p.get("modify_exp_time"));
                if (!empty(p.get("task_info"))) m.tasks = p.get("task_info");
            }
        } else if ("appModifyExp".equals(a)) {
            m.exp = number(p.get("exp"));
            m.lastModify = number(p.get("modify_exp_time"));
        } else if ("appModifySex".equals(a)) {
            int sex = number(p.get("sex"));
            if (sex != 0 && sex != 1) return error(3, "性别无效");
            m.sex = sex;
        } else {
            return error(3, "未知请求");
        }
        return reply(m);
    }

    synchronized byte[] head(String file) {
        return heads.get(file);
    }

    private byte[] rename(Map<String, String> p) throws IOException {
        Member m = session(p);
        if (m == null) return error(2, "登录已失效");
        String nick = p.get("nick");
        if (empty(nick)) return error(3, "昵称不能为空");
        for (Member other : byId.values()) {
            if (other != m && nick.equals(other.nick)) return error(1, "昵称已被使用");
        }
        m.nick = nick;
        return reply(m);
    }

    private byte[] upload(String base, Map<String, String> p, byte[] body) throws IOException {
        String file = p.get("filename");
        String qid = file == null ? null : file.replaceAll("\\..*$", "");
        Member m = null;
        for (Member each : byId.values()) {
            if (each.qid.equals(qid)) m = each;
        }
        if (m == null || body == null || body.length == 0) return error(3, "上传失败");
        heads.put(file, body);
        m.head = base + "/novel/head/" + file + "?v=" + (++uploads);
        return reply(m);
    }

    private Member session(Map<String, String> p) {
        for (Member m : byId.values()) {
            if (!empty(m.q) && m.q.equals(p.get("q")) && m.t.equals(p.get("t"))) return m;
        }
        return null;
    }

    private static void newSession(Member m) {
        m.q = UUID.randomUUID().toString().replace("-", "");
        m.t = UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] reply(Member m) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 0);
        out.writeString(2, m.qid);
        out.writeString(3, m.q);
        out.writeString(4, m.t);
        out.writeInt32(5, m.sex);
        out.writeInt32(6, m.exp);
        out.writeString(7, m.head);
        out.writeString(8, m.nick);
        out.writeInt32(9, m.lastModify);
        out.writeString(10, m.tasks);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] error(int code, String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, code);
        out.writeString(11, message);
        out.flush();
        return bytes.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
