package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The lucky draw's catalog and the player's winnings. The catalog (prizes and their pieces,
 * award boxes, coupons, effects) is read from the app config under "Application", "Lucky"; the
 * pieces grabbed, coupons clicked, effects unlocked and the guides seen are kept in the
 * "lucky_prefs" preferences.
 */
public final class LuckyManager {
    private static final String PREFS = "lucky_prefs";
    private static final LuckyManager INSTANCE = new LuckyManager();

    public static final Map<String, Prize> prizes = new LinkedHashMap<>();
    public static final Map<String, AwardConfig> awards = new LinkedHashMap<>();
    private static final List<Coupon> coupons = new ArrayList<>();
    private static boolean loaded;

    public final EffectStore effects = new EffectStore();

    private LuckyManager() {
    }

    public static LuckyManager getInstance() {
        load();
        return INSTANCE;
    }

    private static CachedPreferences prefs() {
        return CachedPreferences.getInstance(PREFS);
    }

    private static String string(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Reads the catalog once and applies the stored winnings to it. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Map<String, Map<String, ?>> prizeConfig = ConfigManager.getMap("Application", "Lucky", "Prizes");
        if (prizeConfig != null) {
            for (Map.Entry<String, Map<String, ?>> entry : prizeConfig.entrySet()) {
                List<String> urls = new ArrayList<>();
                Object pieceUrls = entry.getValue().get("pieces");
                if (pieceUrls instanceof List) {
                    for (Object url : (List<?>) pieceUrls) {
                        urls.add(String.valueOf(url));
                    }
                }
                Prize prize = new Prize(entry.getKey(), string(entry.getValue(), "image_url"), urls);
                for (Prize.Piece piece : prize.pieces) {
                    piece.count = prefs().getInt(pieceKey(prize.type, piece.index), 0);
                }
                prize.update();
                prizes.put(prize.type, prize);
            }
        }
        Map<String, Map<String, ?>> awardConfig = ConfigManager.getMap("Application", "Lucky", "Awards");
        if (awardConfig != null) {
            for (Map.Entry<String, Map<String, ?>> entry : awardConfig.entrySet()) {
                AwardConfig award = new AwardConfig(entry.getKey());
                award.backgroundUrl = string(entry.getValue(), "background_url");
                award.closedImageUrl = string(entry.getValue(), "closed_image_url");
                award.openImageUrl = string(entry.getValue(), "open_image_url");
                award.iconUrl = string(entry.getValue(), "icon_url");
                award.imageUrl = string(entry.getValue(), "image_url");
                awards.put(award.type, award);
            }
        }
        List<Map<String, ?>> couponConfig = ConfigManager.getList("Application", "Lucky", "Coupons");
        if (couponConfig != null) {
            for (Map<String, ?> item : couponConfig) {
                Coupon coupon = new Coupon();
                coupon.id = string(item, "id");
                coupon.title = string(item, "title");
                coupon.content = string(item, "content");
                coupon.description = string(item, "description");
                coupon.longText = string(item, "long_text");
                coupon.imageUrl = string(item, "image_url");
                coupon.logoUrl = string(item, "logo_url");
                coupon.link = string(item, "link");
                if (item.get("content_color") != null) {
                    coupon.contentColor = string(item, "content_color");
                }
                if (item.get("description_color") != null) {
                    coupon.descriptionColor = string(item, "description_color");
                }
                Object end = item.get("end_time");
                coupon.endTime = end instanceof Number ? ((Number) end).longValue() : 0L;
                coupon.clicked = prefs().contains("coupon_clicked_" + coupon.id);
                coupons.add(coupon);
            }
        }
        List<Map<String, ?>> effectConfig = ConfigManager.getList("Application", "Lucky", "Effects");
        if (effectConfig != null) {
            for (Map<String, ?> item : effectConfig) {
                LuckyEffect effect = new LuckyEffect();
                effect.name = string(item, "name");
                effect.iconUrl = string(item, "icon_url");
                effect.imageUrl = string(item, "image_url");
                effect.limited = Boolean.TRUE.equals(item.get("limited"));
                effect.locked = !prefs().contains("effect_unlocked_" + effect.name);
                INSTANCE.effects.all.add(effect);
            }
        }
    }

    private static String pieceKey(String type, int index) {
        return "piece_" + type + "_" + index;
    }

    public static HashMap<String, Prize> getPrizes() {
        load();
        return new HashMap<>(prizes);
    }

    /** Records one more grab of the piece; an index outside the prize is ignored. */
    public static void collectPiece(Prize prize, int index) {
        if (index < 0 || index >= prize.pieces.size()) {
            return;
        }
        Prize.Piece piece = prize.pieces.get(index);
        piece.count++;
        prefs().putInt2(pieceKey(prize.type, index), piece.count);
        prize.update();
    }

    public static List<Coupon> getCoupons() {
        load();
        return Collections.unmodifiableList(coupons);
    }

    public static Coupon findCoupon(String id) {
        for (Coupon coupon : getCoupons()) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    public static List<Coupon> getUsableCoupons() {
        List<Coupon> usable = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Coupon coupon : getCoupons()) {
            if (coupon.isUsable(now)) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    public static List<Coupon> getUnusableCoupons() {
        List<Coupon> unusable = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Coupon coupon : getCoupons()) {
            if (!coupon.isUsable(now)) {
                unusable.add(coupon);
            }
        }
        return unusable;
    }

    public static void markCouponClicked(String id) {
        Coupon coupon = findCoupon(id);
        if (coupon != null) {
            coupon.clicked = true;
            prefs().putInt2("coupon_clicked_" + id, 1);
        }
    }

    private static boolean flag(String key) {
        return prefs().contains(key);
    }

    private static void setFlag(String key) {
        prefs().putInt2(key, 1);
    }

    public static boolean isGuideShown() {
        return flag("guide_shown");
    }

    public static void setGuideShown() {
        setFlag("guide_shown");
    }

    public static boolean isPrizeGuideShown() {
        return flag("prize_guide_shown");
    }

    public static void setPrizeGuideShown() {
        setFlag("prize_guide_shown");
    }

    public static boolean isFirstUnlockDone() {
        return flag("first_unlock_done");
    }

    public static void setFirstUnlockDone() {
        setFlag("first_unlock_done");
    }

    /** The effects the draw can unlock. */
    public static final class EffectStore {
        final List<LuckyEffect> all = new ArrayList<>();
        private final Random random = new Random();

        public List<LuckyEffect> getAll() {
            return Collections.unmodifiableList(all);
        }

        public List<LuckyEffect> getUnlocked() {
            List<LuckyEffect> unlocked = new ArrayList<>();
            for (LuckyEffect effect : all) {
                if (!effect.locked) {
                    unlocked.add(effect);
                }
            }
            return unlocked;
        }

        public List<LuckyEffect> getNormalEffects() {
            List<LuckyEffect> normal = new ArrayList<>();
            for (LuckyEffect effect : all) {
                if (!effect.limited) {
                    normal.add(effect);
                }
            }
            return normal;
        }

        public List<LuckyEffect> getLimitedEffects() {
            List<LuckyEffect> limited = new ArrayList<>();
            for (LuckyEffect effect : all) {
                if (effect.limited) {
                    limited.add(effect);
                }
            }
            return limited;
        }

        /**
         * Wins an effect: a random one still locked, which is unlocked now, or a random one of all
         * when every effect is unlocked; null when there are none.
         */
        public LuckyEffect pick() {
            List<LuckyEffect> locked = new ArrayList<>();
            for (LuckyEffect effect : all) {
                if (effect.locked) {
                    locked.add(effect);
                }
            }
            List<LuckyEffect> from = locked.isEmpty() ? all : locked;
            if (from.isEmpty()) {
                return null;
            }
            LuckyEffect effect = from.get(random.nextInt(from.size()));
            if (effect.locked) {
                effect.locked = false;
                CachedPreferences.getInstance(PREFS).putInt2("effect_unlocked_" + effect.name, 1);
            }
            return effect;
        }
    }
}
