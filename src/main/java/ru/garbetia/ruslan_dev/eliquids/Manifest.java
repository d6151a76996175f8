/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.garbetia.ruslan_dev.eliquids;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String C2D_MESSAGE="ru.garbetia.ruslan_dev.eliquids.permission.C2D_MESSAGE";
    }
}
