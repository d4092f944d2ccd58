package com.intuit.spc.authorization.handshake.internal.security

import kotlin.reflect.KProperty

abstract class DataStoreTransaction(
  data: Map<String, Any?>
) {
  /**
   * Whether the [data] has been modified as part of a transaction
   */
  var wasDataModified = false
    /**
     * Set by any setter, even one that stores the value already present; never reset once true.
     */
    private set
  
  /**
   * Copied on construction, so edits stay in this map until the owner writes it back; a caller's
   * later changes to the passed map are not seen.
   */
  val data = HashMap<String, Any?>(data)
  
  /**
   * Represents a property for which a non-null default is able to be set
   *
   * @param key the key to use to save this field in the encrypted store
   * @param default a non-null default value for this field
   */
  protected inner class Field<T: Any>(
    val key: String,
    val default: T
  ) {
    // A stored value of another type reads as the default instead of throwing, since the unchecked
    // cast yields null.
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
      data[key] as? T ?: default
        
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      data[key] = value
      wasDataModified = true
    }
  }
  
  /**
   * Represents a property for which a null or absent value simply means non-existence.
   *
   * @param key the key to use to save this field in the encrypted store
   * @param default an optional fallback value for this field if stored value is null
   */
  protected inner class DeletableField<T>(
    val key: String,
    val default: T? = null
  ) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? =
      data[key] as? T ?: default
    
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
      // Assigning null removes the key, so a later read falls back to the default rather than
      // giving null.
      if (value == null) data.remove(key) else data[key] = value
      wasDataModified = true
    }
  }
  
  /**
   * Represents a legacy property (so whose value must be treated as nullable)
   *
   * @param key the key to use to save this field in the encrypted store
   */
  protected inner class LegacyProperty<T>(
    private val key: String
  ) {
    /**
     * Has no default: an absent or mistyped value reads as null.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = data[key] as? T
    
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
      if (value == null) data.remove(key) else data[key] = value
      wasDataModified = true
    }
  }
}
