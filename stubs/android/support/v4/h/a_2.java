/*
 * Stand-in for the support library's array map under its obfuscated name, which the served
 * support library doesn't hold: a map.
 */
package android.support.v4.h;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
