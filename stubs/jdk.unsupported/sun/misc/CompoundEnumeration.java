/*
 * Stand-in for sun.misc.CompoundEnumeration, which JDK 9 and later no longer have.
 * Patched into jdk.unsupported at compile, test and run time (see README).
 * Walks the given enumerations one after another.
 */
package sun.misc;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CompoundEnumeration<E> implements Enumeration<E> {
    private final Enumeration<E>[] enums;
    private int index = 0;

    public CompoundEnumeration(Enumeration<E>[] enums) {
        this.enums = enums;
    }

    public boolean hasMoreElements() {
        while (index < enums.length) {
            if (enums[index] != null && enums[index].hasMoreElements())
                return true;
            index++;
        }
        return false;
    }

    public E nextElement() {
        if (!hasMoreElements())
            throw new NoSuchElementException();
        return enums[index].nextElement();
    }
}
