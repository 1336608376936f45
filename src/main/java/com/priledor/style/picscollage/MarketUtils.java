/*
 * Provides the market identifier, taking the default from manifest metadata and keeping the first
 * value seen in a package-named settings store so it stays fixed later.
 */
package com.priledor.style.picscollage;

public final class MarketUtils
{
	/**
	 * 获取ManifestMeta中的默认的市场标示.
	 *
	 * @return 默认的市场
	 */
	public static String getDefaultMarket()
	{

		// Trims the string that ManifestMetaReader returns for the libCommons, Market,
		// DefaultMarket path.
		String originalMarket = ManifestMetaReader.getString("Google", new String[]{"libCommons", "Market", "DefaultMarket"}).trim();
		return originalMarket;
	}

	/**
	 * 获取市场信息.
	 *
	 * @return 当前的市场信息
	 */
	public static String getOriginalMarket()
	{
		SettingsStore p = SettingsStore.createWithName(AppContext.getContext(), AppContext.getContext().getPackageName());
		String originalMarket = p.getString("original_market", null);
		// Only the first call stores a value; later calls return that stored value even if the
		// manifest default changes.
		if (originalMarket == null)
		{
			originalMarket = getDefaultMarket();
			p.putString("original_market", originalMarket);
		}

		return originalMarket;
	}

}
