/*
 * Maps effect names to layouts for express interstitials: each constant carries one layout
 * resource id, and fromName looks up a constant by its lowercased name.
 */
package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Locale;

public final class ExpressEffects {
    public enum ExpressEffect {
        EXPRESS_1(LibResources.layout.acb_express_interstitial_effect_1),
        EXPRESS_2(LibResources.layout.acb_express_interstitial_effect_2),;

        private static final HashMap<String, ExpressEffect> byName = new HashMap<>();

        static {
            for (ExpressEffect effect : values()) {
                byName.put(effect.toString().toLowerCase(Locale.ENGLISH), effect);
            }
        }

        /**
         * Lookup ignores case, so "Express_2" finds EXPRESS_2, and any unknown name falls back to
         * EXPRESS_1; name must not be null because it is lowercased first.
         */
        public static ExpressEffect fromName(final String name) {
            final ExpressEffect r = byName.get(name.toLowerCase(Locale.ENGLISH));
            return (r == null) ? EXPRESS_1 : r;
        }

        public int layoutRes = 0;

        ExpressEffect(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }
}
