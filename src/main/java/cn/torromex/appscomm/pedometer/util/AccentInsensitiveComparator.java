/*
 * Orders country names for a TreeMap: in a French locale a leading É compares as E and a leading Î
 * as IA, then String.compareTo decides; other locales compare unchanged.
 */
package cn.torromex.appscomm.pedometer.util;

import java.util.Comparator;

/**
 * 国家名称排序，法语时对首字母的重音符号做特别处理
 */
final class AccentInsensitiveComparator implements Comparator
{

    /**
     * 忽略口音的比较（重音符号）
     */
    public int compareIgnoringAccents(String s1, String s2)
    {
        // 特别处理
        if (AppConfig.getLocaleLanguage().equals("fr")) {
            s1 = AppConfig.replaceFirstChar(s1, "É", "E");
            s2 = AppConfig.replaceFirstChar(s2, "É", "E");

            s1 = AppConfig.replaceFirstChar(s1, "Î", "IA");
            s2 = AppConfig.replaceFirstChar(s2, "Î", "IA");
        }
        return s1.compareTo(s2);
    }

    // 此方法会被 TreeMap 调用
    @Override
    public int compare(Object s1, Object s2)
    {
        return compareIgnoringAccents((String) s1, (String) s2);
    }
}
