/*
 * Holds enabled, visible and required flags, each defaulting to true.
 */
package PelveDex;

class FlagSet {
  public boolean enabled = true;
  public boolean visible = true;
  public boolean required = true;
}
