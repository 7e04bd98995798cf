// Stand-in for the MaterialNavigationDrawer library: a drawer account (only used as a listener parameter).
package it.neokree.materialnavigationdrawer.elements;

public class MaterialAccount {
}
