package cn.com.quarelor.ldbook.util;

import java.util.HashMap;
import java.util.Map;

import cn.com.quarelor.ldbook.loader.IMCache;

/**
 * Replaces the sensitive words of the server's keyword list (IMCache) in outgoing text, using a
 * DFA over the words.
 */
public class SensitivewordFilter {

    public static final int MIN_MATCH = 1;
    public static final int MAX_MATCH = 2;

    private final Map<Character, Object> root = new HashMap<Character, Object>();
    private static final Character END = '\0';

    public SensitivewordFilter() {
        Map<String, String> words = IMCache.getInstance().getKeywordMap();
        if (words != null) {
            for (String word : words.keySet()) {
                add(word);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void add(String word) {
        if (word == null || word.isEmpty()) {
            return;
        }
        Map<Character, Object> node = root;
        for (int i = 0; i < word.length(); i++) {
            Character c = word.charAt(i);
            Object next = node.get(c);
            if (next == null) {
                next = new HashMap<Character, Object>();
                node.put(c, next);
            }
            node = (Map<Character, Object>) next;
        }
        node.put(END, Boolean.TRUE);
    }

    @SuppressWarnings("unchecked")
    private int match(String text, int begin, int matchType) {
        Map<Character, Object> node = root;
        int found = 0;
        for (int i = begin; i < text.length(); i++) {
            Object next = node.get(text.charAt(i));
            if (next == null) {
                break;
            }
            node = (Map<Character, Object>) next;
            if (node.containsKey(END)) {
                found = i - begin + 1;
                if (matchType == MIN_MATCH) {
                    break;
                }
            }
        }
        return found;
    }

    public String replaceSensitiveWord(String text, int matchType, String replaceChar) {
        if (text == null || root.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int len = match(text, i, matchType);
            if (len > 0) {
                for (int k = 0; k < len; k++) {
                    sb.append(replaceChar);
                }
                i += len;
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
