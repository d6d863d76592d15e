package PelveDex;

/**
 * An item of an ItemGroup.
 */
class GroupItem
{
}
