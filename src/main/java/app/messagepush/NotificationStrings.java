/*
 * Looks up a string resource in the notification language saved under the key language in a
 * private preferences file. If no language is saved, or the saved code is not in
 * supportedLanguages, it uses the context's own locale.
 */
package app.messagepush;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class NotificationStrings {
	public static final Set supportedLanguages = SetsKt.setOf(new String[]{"en", "id", "ms", "fil", "hi", "pt",
			"es", "ko", "ru"});
	
	public static String getLocalizedString(Context context, int resId) {
		String language = context.getSharedPreferences("alravo_notification_ui", Context.MODE_PRIVATE).getString("language", null);
		if (language != null && !supportedLanguages.contains(language)) {
			language = null;
		}
		if (language == null) {
			return context.getString(resId);
		}
		Locale locale = Locale.forLanguageTag(language.equals("id") ? "id" : language);
		// The copied configuration and derived context carry the chosen locale, so getString
		// resolves from the matching resources while the caller's context stays unchanged.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		Context localizedContext = context.createConfigurationContext(configuration);
		return localizedContext.getString(resId);
	}
}
