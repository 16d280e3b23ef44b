/*
 * Generates the member's invitation QR code and shows it. getState encodes the invitation URL,
 * with the member's phone as its key, into a QR matrix and turns that into a bitmap kept in
 * qrCode. createView then puts the bitmap into the image view, so it relies on getState having run
 * first. onActivityCreated calls reload to start the process.
 */
package com.dorremex.fanlemeapp.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.ListData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的推广二维码：扫描后打开以本会员手机号为邀请人的注册页（见 CaptureActivity）
 */
public class OrderFragment extends BaseFragment {

    /**
     * Written by getState and read by createView; it stays null until encoding succeeds.
     */
    private Bitmap qrCode;

    /**
     * The first page of its pager, so it loads as soon as it is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    @Override
    protected View createView() {
        View view = AppContext.inflate(R.layout.fragment_invite_qr);
        ((ImageView) view.findViewById(R.id.iv_zxing_img)).setImageBitmap(qrCode);
        return view;
    }

    /**
     * Runs on the state layout's worker thread; without a member phone there is nothing to show.
     */
    @Override
    protected ListData.ListItems getState() {
        String phone = UserSession.getMobile();
        // Without a phone there is no key for the URL, so the error state is shown.
        if ("".equals(phone)) {
            return ListData.ListItems.error;
        }
        try {
            // 250 dp in pixels, for example 750 at density 3; it is used for both sides so the
            // bitmap matches the matrix one to one.
            int size = AppContext.dip2px(250);
            BitMatrix matrix = new QRCodeWriter().encode(WebUrls.baseUrl + "/invitation.html?key=" + phone,
                    BarcodeFormat.QR_CODE, size, size);
            // Row-major order: pixel (x, y) is at y * size + x, so with size 750, x 10 and y 2
            // lands at 1510.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Set modules become opaque black and the rest opaque white, in the ARGB form
                    // that Config.ARGB_8888 expects.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            qrCode = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            return ListData.ListItems.success;
        } catch (Exception e) {
            e.printStackTrace();
            return ListData.ListItems.error;
        }
    }
}
