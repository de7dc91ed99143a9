/*
 * Typed wrapper over a JUNG decorator reading and writing one user-datum key, with a fixed copy
 * action, on vertices, edges or graphs.
 */
package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.decorators.Decorator;
import edu.uci.ics.jung.utils.UserDataContainer;

public class WatchPointDecorator<K, V> extends Decorator {

    public WatchPointDecorator(K key, UserDataContainer.CopyAction copyAction) {
        super(key, copyAction);
    }

    /**
     * Unchecked cast; a mismatched stored type fails only at the caller.
     */
    public V getValue(UserDataContainer targetElement) {
        return (V) targetElement.getUserDatum(getKey());
    }

    public void setValue(V value, UserDataContainer targetElement) {
        targetElement.setUserDatum(getKey(), value, getCopyAction());
    }

    @Override
    public K getKey() {
        return (K) super.getKey();
    }
}
