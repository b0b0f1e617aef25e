package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.repository.beans.DiscountRechargeShopItemBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shops: gifts with their prices (and the female discount) and the discounted recharge goods.
 */
public class ShopRepository extends BaseRepository {
    private static volatile ShopRepository sInstance;
    private static final String PATH_GIFT_SHOP_ITEMS = "/api/trans/virtualmall/gift/goods";
    private static final String PATH_DISCOUNT_RECHARGE_ITEMS = "/api/trans/virtualmall/discount/goods";

    private ShopRepository() {
    }

    public static ShopRepository getInstance() {
        if (sInstance == null) {
            synchronized (ShopRepository.class) {
                if (sInstance == null) {
                    sInstance = new ShopRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The gift goods in the order of giftIds. A certified real-person woman pays the hall config's
     * giftFemaleDiscount: price is then the discounted price and originalPrice the full one; for
     * everybody else originalPrice stays null.
     */
    public Single<List<GiftShopItemBean>> getGiftShopItemWithDiscountById(List<Long> giftIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("giftIds", giftIds);
        return Single.zip(
                HttpBuilder.newInstance()
                        .url(PATH_GIFT_SHOP_ITEMS)
                        .params(params)
                        .build(GiftShopItemBean[].class),
                MoLiaoRepository.getInstance().getConfigPreferLocal(),
                (items, config) -> {
                    TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    float discount = config.getGiftFemaleDiscount();
                    boolean discounted = self != null && self.getGender() == 0 && self.getIsCertified()
                            && self.getIsRealPerson() && discount > 0f && discount < 1f;
                    for (GiftShopItemBean item : items) {
                        if (discounted) {
                            item.setOriginalPrice(item.getPrice());
                            item.setPrice(item.getPrice() * discount);
                        }
                    }
                    return Arrays.asList(items);
                });
    }

    /**
     * The recharge goods on offer at a discount (first recharge), oldest offer first.
     */
    public Single<List<DiscountRechargeShopItemBean>> getDiscountRechargeShopItems() {
        return HttpBuilder.newInstance()
                .url(PATH_DISCOUNT_RECHARGE_ITEMS)
                .build(DiscountRechargeShopItemBean[].class)
                .map(Arrays::asList);
    }
}
