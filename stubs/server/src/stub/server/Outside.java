// Stands in for the app's backend side of the outside services it names (ID-card OCR, face match, AI OAuth token, city codes, bank BIN).
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stub.server.Backend.Raw;

import static stub.server.Backend.fail;
import static stub.server.Store.o;

/** Reached through the app's outside_url setting: the same path as the outside address, on this host. */
final class Outside {

    private Outside() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // ID-card OCR: the picture goes to tesseract; the reply is the OCR service's shape SiJiAuthNewT reads.
        b.open("rest/2.0/ocr/v1/idcard", r -> {
            long logId = Store.millis() * 1000 + Store.seq();
            // Any non-empty access token passes here, while the real OCR service checks the token
            // and answers error 110 for one it does not know.
            if (r.s("access_token").isEmpty()) return error(logId, 110, "Access token invalid or no longer valid");
            String side = r.s("id_card_side");
            if (!"front".equals(side) && !"back".equals(side)) return error(logId, 216100, "invalid param");
            byte[] image = decode(r.s("image"));
            if (image == null || image.length == 0) return error(logId, 216201, "image format error");
            // Only the front side is read, so a back-side picture always gets error 216633 here,
            // though the real service also reads the back of the card.
            String number = "front".equals(side) ? idNumber(image) : null;
            if (number == null) return error(logId, 216633, "recognize id card error");
            // The result carries only the ID number with a zero location, where the real service
            // also returns the name, address and other fields.
            JSONObject words = o("公民身份号码", o("words", number,
                    "location", o("left", 0, "top", 0, "width", 0, "height", 0)));
            return Raw.json(200, o("log_id", logId, "direction", 0, "image_status", "normal", "idcard_number_type", 1,
                    "words_result_num", 1, "words_result", words));
        });

        // Face match of two pictures (the withdrawal face step).
        b.open("rest/2.0/face/v3/match", r -> {
            long logId = Store.millis() * 1000 + Store.seq();
            if (r.s("access_token").isEmpty()) return error(logId, 110, "Access token invalid or no longer valid");
            JSONArray faces;
            try {
                faces = new JSONArray(r.bodyText().trim());
            } catch (Exception e) {
                return error(logId, 222001, "param[image] is null");
            }
            if (faces.length() != 2) return error(logId, 222001, "param[image] is null");
            double[][] grey = new double[2][];
            JSONArray list = new JSONArray();
            for (int i = 0; i < 2; i++) {
                JSONObject f = faces.optJSONObject(i);
                byte[] bytes = f == null || !"BASE64".equalsIgnoreCase(f.optString("image_type")) ? null : decode(f.optString("image"));
                BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
                if (img == null) return error(logId, 222203, "image check fail");
                grey[i] = thumbnail(img);
                list.put(o("face_token", Backend.md5(bytes)));
            }
            // The score is the pixel correlation of two 32×32 grey thumbnails scaled to 0–100, not
            // a face comparison as the real match service makes.
            double score = Math.max(0, correlation(grey[0], grey[1])) * 100;
            return Raw.json(200, o("error_code", 0, "error_msg", "SUCCESS", "log_id", logId,
                    "timestamp", Store.millis() / 1000, "cached", 0,
                    "result", o("score", Store.money(score), "face_list", list)));
        });

        // OAuth client_credentials: a token only for a client the seed names.
        b.open("oauth/2.0/token", r -> {
            if (!"client_credentials".equals(r.s("grant_type"))) {
                return Raw.json(400, o("error", "unsupported_grant_type", "error_description", "unsupported grant type"));
            }
            JSONObject client = null;
            for (JSONObject c : s.clients) if (c.optString("client_id").equals(r.s("client_id"))) client = c;
            if (client == null) return Raw.json(401, o("error", "invalid_client", "error_description", "unknown client id"));
            if (!client.optString("client_secret").equals(r.s("client_secret"))) {
                return Raw.json(401, o("error", "invalid_client", "error_description", "Client authentication failed"));
            }
            String token = s.newToken();
            long expires = 2592000;
            return Raw.json(200, o("refresh_token", "25." + s.newToken(), "expires_in", expires,
                    "session_key", s.newToken(), "access_token", "24." + token + "." + expires,
                    "scope", client.optString("scope", "public brain_all_scope"), "session_secret", s.newToken()));
        });

        // Administrative code of a province or city, from the seed's areas.
        b.open("Open/Order/FindCityCode", r -> {
            JSONObject a = s.area(r.need("code", "请输入地区名称"));
            if (a == null || a.optString("code").isEmpty()) throw fail("未找到该地区的行政区划代码");
            return a.optString("code");
        });

        // Bank of a card number by its BIN, from the seed's banks.
        b.open("3023/bank/bin", r -> {
            String card = r.s("cardnum").replace(" ", "");
            for (JSONObject bank : s.banks) {
                JSONArray bins = bank.optJSONArray("bins");
                for (int i = 0; bins != null && i < bins.length(); i++) {
                    if (!card.isEmpty() && card.startsWith(bins.optString(i))) {
                        // Every hit is reported as a debit card (借记卡), whereas a real BIN lookup
                        // also reports credit and other card types.
                        return Raw.json(200, o("errNum", 0, "retMsg", "success", "retData", o("cardtype", "借记卡",
                                "cardlength", card.length(), "cardprefixnum", bins.optString(i),
                                "bankname", bank.optString("BankName"), "banknum", bank.optString("BankCode"))));
                    }
                }
            }
            return Raw.json(200, o("errNum", -1, "retMsg", "card not found", "retData", new JSONObject()));
        });
    }

    private static Raw error(long logId, int code, String msg) {
        return Raw.json(200, o("log_id", logId, "error_code", code, "error_msg", msg));
    }

    private static byte[] decode(String base64) {
        try {
            // A form body decodes '+' to ' '; base64 has no spaces, so they are put back.
            return Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The 18-character ID number tesseract reads in the picture, or null. */
    static String idNumber(byte[] image) throws Exception {
        File in = File.createTempFile("idcard", ".img");
        try {
            Files.write(in.toPath(), image);
            List<String> found = new ArrayList<>();
            for (String[] extra : new String[][]{{"--psm", "3"}, {"--psm", "6", "-c", "tessedit_char_whitelist=0123456789X"},
                    {"--psm", "11", "-c", "tessedit_char_whitelist=0123456789X"}}) {
                String text = tesseract(in, extra).replaceAll("\\s+", "").toUpperCase();
                Matcher m = Pattern.compile("\\d{17}[\\dX]").matcher(text);
                while (m.find()) found.add(m.group());
                for (String n : found) if (checksumOk(n)) return n;
            }
            return found.isEmpty() ? null : found.get(0);
        } finally {
            in.delete();
        }
    }

    private static String tesseract(File in, String[] extra) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("tesseract");
        cmd.add(in.getAbsolutePath());
        cmd.add("stdout");
        for (String e : extra) cmd.add(e);
        Process p;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
            // OpenMP's spinning worker threads slow a run many times over on a busy machine: one thread each
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            p = pb.start();
        } catch (java.io.IOException e) {
            System.out.println("[server] tesseract not available: " + e.getMessage());
            return "";
        }
        byte[] out = Backend.readAll(p.getInputStream());
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        return new String(out, StandardCharsets.UTF_8);
    }

    /** GB 11643 check digit. */
    private static boolean checksumOk(String n) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * w[i];
        return check.charAt(sum % 11) == n.charAt(17);
    }

    private static double[] thumbnail(BufferedImage img) {
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, 32, 32, null);
        g.dispose();
        double[] v = new double[32 * 32];
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) v[y * 32 + x] = small.getRaster().getSample(x, y, 0);
        return v;
    }

    private static double correlation(double[] a, double[] b) {
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i];
            mb += b[i];
        }
        ma /= a.length;
        mb /= b.length;
        double sab = 0, saa = 0, sbb = 0;
        for (int i = 0; i < a.length; i++) {
            sab += (a[i] - ma) * (b[i] - mb);
            saa += (a[i] - ma) * (a[i] - ma);
            sbb += (b[i] - mb) * (b[i] - mb);
        }
        if (saa == 0 || sbb == 0) return saa == sbb && ma == mb ? 1 : 0;
        return sab / Math.sqrt(saa * sbb);
    }
}
