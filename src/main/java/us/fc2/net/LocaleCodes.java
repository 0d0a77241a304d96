/*
 * Maps a Locale to a short language code, splitting Chinese by country and renaming the legacy
 * Indonesian code.
 */
package us.fc2.net;

import java.util.Locale;

public final class LocaleCodes {

    public static final String getLanguageCode(Locale locale) {
        String languageCode = locale.getLanguage();
        
        if (languageCode.equals(Locale.CHINESE.getLanguage())) {
            // Only country CN gives "cn"; any other country, including none, gives "tw".
            if (locale.getCountry().equals(Locale.CHINA.getCountry()))
                return "cn";
            else
                return "tw";
        }
        else if (languageCode.equals("in")) {
            return "id";
        }
        else {
            return languageCode;
        }
    }
    
}
