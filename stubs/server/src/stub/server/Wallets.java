// Stands in for the app's backend: wallets per paying company, fund details, bank cards, withdrawal password, withdrawals, the bond.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.Backend.Req;
import stub.server.Store.Card;
import stub.server.Store.Tran;
import stub.server.Store.User;

import static stub.server.Backend.fail;
import static stub.server.Store.numOut;
import static stub.server.Store.o;

final class Wallets {

    private Wallets() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // ------------------------------------------------------------ balances and fund details
        b.auth("Wallet/GetAccountList", r -> {
            s.ensureWallets(r.user);
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, Double> e : r.user.wallet.entrySet()) {
                out.put(o("CompanyId", e.getKey(), "Walletname", s.walletName(e.getKey()), "Balance", numOut(e.getValue()),
                        "IsFace", r.user.isFace));
            }
            return new Backend.Ok(out, "操作成功").with("Money", numOut(s.balance(r.user)));
        });
        // Registered once: the app sends both "Wallet/Detail" and "wallet/Detail" (paths match without case).
        b.auth("wallet/Detail", r -> o("Balance", numOut(s.balance(r.user)), "IsFace", r.user.isFace,
                "Bond", numOut(r.user.bond), "BondStatus", r.user.bondStatus));
        b.auth("Wallet/GetAccountDetails", r -> {
            String from = day(r.s("sTime")), to = day(r.s("eTime"));
            if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
                String t = from;
                from = to;
                to = t;
            }
            int company = r.i("companyid", 0);
            double sum = 0;
            List<Object> rows = new ArrayList<>();
            for (int i = s.trans.size() - 1; i >= 0; i--) {
                Tran t = s.trans.get(i);
                String d = t.time.substring(0, 10);
                if (t.user != r.user || !t.type.equalsIgnoreCase(r.s("tranType")) || company != 0 && t.companyId != company) continue;
                if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) continue;
                sum += t.amount;
                rows.add(s.tranJson(t));
            }
            return o("Money", numOut(Store.money(sum)), "TranDetails", Store.arr(Store.page(rows, r.i("pageIndex", 1), r.i("pageSize", 10))));
        });
        b.auth("wallet/TranDetails", r -> {
            List<Object> rows = new ArrayList<>();
            for (int i = s.trans.size() - 1; i >= 0; i--) {
                Tran t = s.trans.get(i);
                if (t.user == r.user && (r.s("tranType").isEmpty() || t.type.equalsIgnoreCase(r.s("tranType")))) rows.add(s.tranJson(t));
            }
            return Store.arr(Store.page(rows, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });

        // ------------------------------------------------------------ withdrawal password
        b.auth("wallet/GetThePassWord", r -> {
            if (r.user.payPwd.isEmpty()) throw new Backend.Fail(120, "未设置提现密码");
            return new Backend.Ok(true, "已设置提现密码");
        });
        b.auth("wallet/CheckThePassWord", r -> {
            if (r.user.payPwd.isEmpty()) throw new Backend.Fail(120, "未设置提现密码");
            if (!r.user.payPwd.equals(r.s("passWord"))) throw new Backend.Fail(120, "提现密码错误");
            return true;
        });
        b.auth("wallet/ChangeSetPassWord", r -> {
            if (!r.user.payPwd.isEmpty()) throw fail("您已设置提现密码");
            r.user.payPwd = payPassword(r.s("oldPassWord"));
            return new Backend.Ok("", "提现密码设置成功");
        });
        b.auth("wallet/ChangeThePassWord", r -> {
            if (r.user.payPwd.isEmpty()) throw new Backend.Fail(120, "未设置提现密码");
            if (!r.user.payPwd.equals(r.s("oldPassWord"))) throw new Backend.Fail(120, "原提现密码错误");
            r.user.payPwd = payPassword(r.s("newPassWord"));
            return new Backend.Ok("", "提现密码修改成功");
        });
        b.auth("wallet/RemoveThePassWord", r -> {
            r.user.payPwd = "";
            return new Backend.Ok("", "提现密码已清除");
        });
        b.auth("wallet/GetBackThePassword", r -> {
            Card c = card(s, r.user, r.need("accountNo", "请输入银行卡号"));
            if (!c.userName.equals(r.s("userName"))) throw fail("持卡人姓名不正确");
            if (!r.user.mobile.equals(r.s("mobileTel"))) throw fail("手机号不正确");
            s.checkCode(r.user.mobile, "TXMM", r.need("vc", "请输入验证码"), true);
            r.user.payPwd = r.s("newPassWord").isEmpty() ? "" : payPassword(r.s("newPassWord"));
            return new Backend.Ok("", "找回密码成功");
        });

        // ------------------------------------------------------------ bank cards
        b.auth("wallet/GetAccountNo", r -> {
            for (Card c : s.cards) if (c.user == r.user) return s.cardJson(c);
            return o("AccountNo", "", "BankName", "");
        });
        b.auth("wallet/GetAccountBoundList", r -> {
            JSONArray out = new JSONArray();
            for (Card c : s.cards) if (c.user == r.user) out.put(s.cardJson(c));
            return out;
        });
        b.auth("wallet/BankCardBoundNew", r -> bind(s, r, r.s("accountNo"), r.s("bankName"), r.s("Bank"), false));
        b.auth("wallet/CompanyCardBoundBankCode", r -> bind(s, r, r.s("accountNo"), r.s("bankName"), r.s("bank"), true));
        b.auth("wallet/BankCardBound", r -> bind(s, r, r.s("IdCard"), r.s("bankName"), "", false));
        b.auth("wallet/RemoveBoundByCUPNo", r -> {
            s.cards.remove(card(s, r.user, r.s("accountNo")));
            return new Backend.Ok("", "银行卡解绑成功");
        });
        b.auth("wallet/GetAccountBankName", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject bank : s.banks) out.put(o("BankName", bank.optString("BankName"), "BankCode", bank.optString("BankCode")));
            return out;
        });
        b.auth("wallet/GetAccountBankCode", r -> {
            String bank = r.s("bankName"), city = r.s("city"), wd = r.s("wd");
            List<Object> out = new ArrayList<>();
            for (JSONObject br : s.branches) {
                String bn = br.optString("Bank");
                if (!bank.isEmpty() && !bn.contains(bank) && !bank.contains(bn)) continue;
                if (!city.isEmpty() && !s.placeMatches(city, br.optString("City"))) continue;
                if (!wd.isEmpty() && !br.optString("BankName").contains(wd)) continue;
                out.add(o("BankName", br.optString("BankName"), "BankCode", br.optString("BankCode")));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 20)));
        });
        b.auth("wallet/GetAccountBank", r -> {
            String code = r.s("code"), wd = r.s("wd");
            List<Object> out = new ArrayList<>();
            for (JSONObject br : s.branches) {
                if (!code.isEmpty() && !br.optString("BankCode").startsWith(code)) continue;
                if (!wd.isEmpty() && !br.optString("BankName").contains(wd)) continue;
                out.add(o("BankName", br.optString("BankName"), "BankCode", br.optString("BankCode")));
            }
            return Store.arr(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.auth("wallet/GetCityId", r -> {
            JSONObject a = s.area(r.need("city", "请选择开户地"));
            if (a == null) throw fail("未找到该城市");
            return a.optString("id");
        });

        // ------------------------------------------------------------ withdrawal
        b.auth("Wallet/TransactionWallerPay", r -> {
            User u = r.user;
            double amount = Store.money(r.d("amount", 0));
            if (amount <= 0) throw fail("请输入提现金额");
            Card c = null;
            for (Card x : s.cards) {
                if (x.user == u && (String.valueOf(x.id).equals(r.s("id")) || x.accountNo.equals(r.s("id")))) c = x;
            }
            if (c == null) throw fail("请选择提现银行卡");
            if (u.payPwd.isEmpty()) throw fail("请先设置提现密码");
            s.ensureWallets(u);
            int company = r.i("companyid", 0);
            double available = company == 0 ? s.balance(u) : u.wallet.getOrDefault(company, 0.0);
            if (amount > available + 1e-9) throw fail("余额不足");
            String serial = "TX" + Store.millis();
            String to = c.bankName + "(" + c.accountNo.substring(c.accountNo.length() - 4) + ")";
            double left = amount;
            for (Map.Entry<Integer, Double> e : u.wallet.entrySet()) {
                if (left <= 0) break;
                if (company != 0 && e.getKey() != company) continue;
                double take = Math.min(left, e.getValue());
                if (take <= 0) continue;
                e.setValue(Store.money(e.getValue() - take));
                s.tran(u, e.getKey(), "Out", take, serial, "提现到" + to + "，待财务审核");
                left = Store.money(left - take);
            }
            return new Backend.Ok(o("SerialNo", serial, "Amount", numOut(amount), "Balance", numOut(s.balance(u))), "提现已申请");
        });
        b.auth("wallet/CreatePayTransactionAdo", r -> {
            double amount = Store.money(r.d("amount", 0));
            if (amount <= 0) throw fail("金额不正确");
            String no = "PT" + Store.millis() + (s.payOrders.size() + 1);
            JSONObject p = o("No", no, "Sn", r.s("id"), "UserID", r.user.id, "Amount", numOut(amount), "Kind", "wallet",
                    "Status", "待支付", "CreateTime", Store.now());
            s.payOrders.put(no, p);
            return p;
        });
        b.auth("wallet/GetDateTimes", r -> {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.TUESDAY || day == Calendar.FRIDAY) return true;
            throw new Backend.Fail(120, "只有周二和周五才能使用提现功能", "false");
        });

        // ------------------------------------------------------------ the integrity bond
        b.auth("wallet/GetBondAmount", r -> new Backend.Ok(numOut(s.bondAmount), String.valueOf(numOut(s.bondAmount))));
        b.auth("Pay/AliBondTradeCreate", r -> {
            if (r.user.bondStatus != 0) throw fail("您已缴纳诚信保证金");
            if (Math.abs(r.d("money", -1) - s.bondAmount) > 0.001) throw fail("诚信保证金金额不正确");
            String no = "BOND" + Store.millis() + (s.payOrders.size() + 1);
            s.payOrders.put(no, o("No", no, "UserID", r.user.id, "Amount", numOut(s.bondAmount), "Kind", "bond",
                    "Status", "待支付", "CreateTime", Store.now()));
            String biz = o("out_trade_no", no, "total_amount", String.format(Locale.ROOT, "%.2f", s.bondAmount),
                    "subject", "诚信保证金", "product_code", "QUICK_MSECURITY_PAY").toString();
            return "app_id=" + enc(s.seed.optString("alipayAppId")) + "&biz_content=" + enc(biz)
                    + "&charset=utf-8&format=json&method=alipay.trade.app.pay&notify_url="
                    + enc("http://" + s.host + "/Pay/AliNotify") + "&sign_type=RSA2&timestamp=" + enc(Store.now().replace('T', ' '))
                    + "&version=1.0";
        });
        // Alipay's asynchronous notice for a paid order (the notify_url named in the order string above).
        b.open("Pay/AliNotify", r -> {
            JSONObject p = s.payOrders.get(r.s("out_trade_no"));
            String status = r.s("trade_status");
            boolean paid = "TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status);
            if (p == null || !paid || !"待支付".equals(p.optString("Status"))) {
                return new Backend.Raw(200, "text/plain; charset=utf-8", "failure".getBytes(StandardCharsets.UTF_8));
            }
            Store.put(p, "Status", "已支付");
            User u = s.byId(p.optString("UserID"));
            if (u != null && "bond".equals(p.optString("Kind"))) {
                u.bondStatus = 1;
                u.bond = p.optDouble("Amount");
                s.msg(u, 1, "", "诚信保证金已缴纳", "您已成功缴纳诚信保证金" + numOut(u.bond) + "元", "");
            }
            return new Backend.Raw(200, "text/plain; charset=utf-8", "success".getBytes(StandardCharsets.UTF_8));
        });
        b.auth("wallet/BondOut", r -> {
            if (r.user.bondStatus != 1) throw fail("您没有可退还的诚信保证金");
            r.user.bondStatus = 2;
            return new Backend.Ok("", "退款申请已提交");
        });
        b.auth("wallet/bondOutCancel", r -> {
            if (r.user.bondStatus != 2) throw fail("您没有退款中的诚信保证金");
            r.user.bondStatus = 1;
            return new Backend.Ok("", "已取消退款");
        });
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** "2024.5.1" (the fund-detail picker's form) -> "2024-05-01"; blank stays blank. */
    private static String day(String v) {
        String[] p = v.split("\\D+");
        if (p.length < 3) return "";
        try {
            return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String payPassword(String p) {
        if (!p.matches("\\d{6}")) throw fail("提现密码为6位数字");
        return p;
    }

    private static Card card(Store s, User u, String accountNo) {
        for (Card c : s.cards) if (c.user == u && c.accountNo.equals(accountNo.replace(" ", ""))) return c;
        throw fail("该银行卡未绑定");
    }

    /** Binds a card; RetMsg carries the bank name the app then shows (AddBankT reads it from there). */
    private static Backend.Ok bind(Store s, Req r, String accountNo, String bankName, String branch, boolean company) {
        accountNo = accountNo.replace(" ", "");
        if (!accountNo.matches("\\d{12,19}")) throw fail("银行卡号不正确");
        String holder = r.need("userName", "请输入持卡人");
        for (Card c : s.cards) if (c.user == r.user && c.accountNo.equals(accountNo)) throw fail("该银行卡已绑定");
        String bank = "";
        for (JSONObject x : s.banks) if (!bankName.isEmpty() && bankName.equals(x.optString("BankName"))) bank = bankName;
        for (JSONObject x : s.banks) {
            JSONArray bins = x.optJSONArray("bins");
            for (int i = 0; bank.isEmpty() && bins != null && i < bins.length(); i++) {
                if (accountNo.startsWith(bins.optString(i))) bank = x.optString("BankName");
            }
        }
        for (JSONObject x : s.banks) {
            String n = x.optString("BankName");
            if (bank.isEmpty() && !branch.isEmpty() && (branch.contains(n) || branch.contains(n.replaceFirst("^中国", "")))) bank = n;
        }
        if (bank.isEmpty()) throw fail("无法识别该银行卡，请核对卡号或开户行");
        Card c = new Card();
        c.id = s.nextCard++;
        c.user = r.user;
        c.accountNo = accountNo;
        c.bankName = bank;
        c.userName = holder;
        c.idCard = r.s("IdCard").equals(accountNo) ? "" : r.s("IdCard");
        c.bank = branch;
        c.bankCode = r.s("bankCode");
        c.city = r.s("city");
        c.company = company;
        c.time = Store.now();
        s.cards.add(c);
        return new Backend.Ok(s.cardJson(c), bank);
    }
}
