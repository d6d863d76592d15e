/*
 * Holds a start and an end integer with package access and no checks.
 */
package PelveDex;

class IntPair {
    int start;
    int end;
}
