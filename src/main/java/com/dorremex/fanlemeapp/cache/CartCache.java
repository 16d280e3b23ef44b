/*
 * Requests the member's cart from the shopping-cart list URL with parameters built by
 * JsonUtils.toJson from null, and decodes the reply with ShopCart.parseShopCarts.
 */
package com.dorremex.fanlemeapp.cache;

import com.dorremex.fanlemeapp.model.ShopCart;
import com.dorremex.fanlemeapp.request.ItemRequest;
import com.dorremex.fanlemeapp.util.JsonUtils;

/**
 * The member's cart, one ShopCart per shop.
 */
public class CartCache extends ItemRequest {

    @Override
    public Object decode(String response) {
        return ShopCart.parseShopCarts(response);
    }

    @Override
    public String getUrl() {
        return "/shopingcart/shopCartList.html";
    }

    @Override
    public String getParams() {
        return JsonUtils.toJson(null);
    }
}
