/*
 * Part of the backend stand-in: paying a merchant in a shop. Table offlineOrders, one row per
 * payment code a buyer shows: {orderNo, buyerCode, state (shown | billed | paid), mchCode, mchName,
 * orderNoName, amount, optTime}. The buyer's code is a QR image of
 * <site>/offline_shop_order.html?key=Base64(userCode;orderNo), the form the scanner reads; the
 * merchant who scans it bills the order, and the buyer pays it in available points with the
 * payment password.
 */
package com.dorremex.fanlemeapp.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

final class OfflinePay {
	static final String SITE = "http://www.mallapp.example", IMAGES = "http://img.mallapp.example";

	static void register(Map<String, StubServer.Endpoint> routes) {
		// The buyer's open payment code, or a new one once the last was paid.
		routes.put("/offlinepay/getQRCode.html", call -> {
			String buyer = call.member().optString("userCode");
			JSONObject order = null;
			JSONArray mine = StubServer.store.where("offlineOrders", "buyerCode", buyer);
			for (int i = 0; i < mine.length(); i++)
				if (!"paid".equals(mine.optJSONObject(i).optString("state")))
					order = mine.optJSONObject(i);
			if (order == null) {
				order = Store.row("orderNo", StubServer.store.nextId(), "buyerCode", buyer, "state", "shown");
				StubServer.store.table("offlineOrders").put(order);
			}
			String orderNo = order.optString("orderNo");
			String key = Base64.getEncoder().encodeToString((buyer + ";" + orderNo).getBytes(StandardCharsets.UTF_8));
			return Store.row("QRCodeUrl", qrImage("order-" + orderNo, SITE + "/offline_shop_order.html?key=" + key),
					"orderNo", orderNo);
		});
		// The merchant who scanned the code sees whose it is.
		routes.put("/offlinepay/getBuyerInfo.html", call -> {
			call.member();
			JSONObject buyer = StubServer.store.find("members", "userCode", open(call, "shown").optString("buyerCode"));
			return Store.row("buyerName", Store.or(buyer, "name", buyer.optString("mobile")));
		});
		routes.put("/offlinepay/commitOrder.html", call -> {
			JSONObject mch = call.member();
			JSONObject order = open(call, "shown");
			String name = call.need("orderName");
			BigDecimal amount = amount(call.need("amount"));
			Store.set(order, "state", "billed");
			Store.set(order, "mchCode", mch.optString("userCode"));
			Store.set(order, "mchName", Store.or(mch, "name", mch.optString("mobile")));
			Store.set(order, "orderNoName", name);
			Store.set(order, "amount", amount.toPlainString());
			Store.set(order, "optTime", now());
			return null;
		});
		// The buyer asks whether the merchant has billed the code yet.
		routes.put("/offlinepay/getIsLinePay.html", call -> {
			JSONObject order = own(call, "billed");
			return Store.pick(order, "orderNo", "mchName", "orderNoName", "amount");
		});
		routes.put("/offlinepay/offlinepayment.html", call -> {
			JSONObject buyer = call.member();
			JSONObject order = own(call, "billed");
			if (!Store.or(buyer, "payPassword", "").equals(call.need("password")))
				throw new Answer("支付密码错误");
			BigDecimal amount = new BigDecimal(order.optString("amount"));
			BigDecimal have = new BigDecimal(Store.or(buyer, "availableIntegral", "0.00"));
			if (have.compareTo(amount) < 0)
				throw new Answer("可用积分不足");
			JSONObject mch = StubServer.store.find("members", "userCode", order.optString("mchCode"));
			Store.set(buyer, "availableIntegral", have.subtract(amount).setScale(2).toPlainString());
			Store.set(mch, "availableIntegral", new BigDecimal(Store.or(mch, "availableIntegral", "0.00"))
					.add(amount).setScale(2).toPlainString());
			Store.set(order, "state", "paid");
			Store.set(order, "optTime", now());
			return null;
		});
		// The buyer's billed and paid codes, newest first; status 0 awaits payment, 1 is paid.
		routes.put("/offlinepay/getIsLinePayList.html", call -> {
			JSONArray rows = new JSONArray();
			JSONArray mine = StubServer.store.where("offlineOrders", "buyerCode", call.member().optString("userCode"));
			for (int i = mine.length() - 1; i >= 0; i--) {
				JSONObject o = mine.optJSONObject(i);
				if (!"shown".equals(o.optString("state")))
					rows.put(Store.row("amount", o.optString("amount"), "remark",
							o.optString("mchName") + " " + o.optString("orderNoName"), "optTime", o.optString("optTime"),
							"status", "paid".equals(o.optString("state")) ? "1" : "0"));
			}
			return Store.page(rows, call.page("pageIndex"), 20);
		});
	}

	/** The order the request names, which must be in the given state. */
	private static JSONObject open(Call call, String state) throws Answer {
		JSONObject order = StubServer.store.find("offlineOrders", "orderNo", call.need("orderNo"));
		if (order == null)
			throw new Answer("订单不存在");
		String now = order.optString("state");
		if (!state.equals(now))
			throw new Answer("paid".equals(now) ? "该订单已支付" : "billed".equals(now) ? "该订单已提交" : "商家尚未提交订单");
		return order;
	}

	/** As open, and the order must be the caller's own. */
	private static JSONObject own(Call call, String state) throws Answer {
		String buyer = call.member().optString("userCode");
		JSONObject order = open(call, state);
		if (!buyer.equals(order.optString("buyerCode")))
			throw new Answer("订单不存在");
		return order;
	}

	static BigDecimal amount(String text) throws Answer {
		try {
			BigDecimal a = new BigDecimal(text).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (a.signum() > 0)
				return a;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Answer("金额不正确");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Writes a QR code of text as data/files/qr/<name>.png (made at run time, not kept in git) and
	 * returns the address the stand-in serves it at.
	 */
	static String qrImage(String name, String text) {
		int size = 300;
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++)
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			File file = new File(StubServer.DIR, "data/files/qr/" + name + ".png");
			file.getParentFile().mkdirs();
			ImageIO.write(img, "png", file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return IMAGES + "/files/qr/" + name + ".png";
	}
}
