/*
 * Stands in for the preference "fix" library (package androidx.preference.fix), which no registry serves:
 * the androidx PreferenceFragmentCompat under the name that the base UI's preference screens import.
 */
package androidx.preference.fix;

public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {
}
