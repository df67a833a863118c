package app.messagepush;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class NotificationStrings {
	public static final Set supportedLanguages = SetsKt.setOf(new String[]{"en", "id", "ms", "fil", "hi", "pt",
			"es", "ko", "ru"});
	
	/**
	 * Uses the language stored in preferences. A missing value, or one not in supportedLanguages,
	 * falls back to the context's own string.
	 */
	public static String getLocalizedString(Context context, int i) {
		String string = context.getSharedPreferences("alravo_notification_ui", Context.MODE_PRIVATE).getString("language", null);
		if (string != null && !supportedLanguages.contains(string)) {
			string = null;
		}
		if (string == null) {
			String string2 = context.getString(i);
			return string2;
		}
		Locale forLanguageTag = Locale.forLanguageTag(string.equals("id") ? "id" : string);
		// Working on a copy leaves the context's own configuration unchanged.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(forLanguageTag);
		Context createConfigurationContext = context.createConfigurationContext(configuration);
		String string3 = createConfigurationContext.getString(i);
		return string3;
	}
}
