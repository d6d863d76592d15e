/*
 * Empty subclass that takes every setting unchanged from SqlDefaults.
 */
package PelveDex;

public class DefaultFacebookConfig extends SqlDefaults {

}
