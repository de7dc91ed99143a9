package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;

import java.util.List;
import java.util.Set;

/**
 * Defines the basic operations available for using Protection Key objects.
 */
public interface ProtectionKeyDAI extends DataAccessInterface<ProtectionKey, Long> {
    
    /**
     * Finds the Protection Keys associated with the specified names .
     * 
     * @param names identifies the Protection Keys that are being searched for by name.
     * @return the set of PersistentProtection Key objects.
     */
    public List<ProtectionKey> findByNames(final Set<String> names);

	/**
	 * Finds the Protection Key (specific version of the named Protection Key) from the data store.
	 * 
	 * @param name identifies the Protection Key to find.
	 * @return the Protection Key object.
	 */
	public ProtectionKey findByName( String name );
}
