/*
 * Vector of DataVariable with lookups by name, by description and by number of dimensions. It also
 * has filters by name prefix or suffix, by attribute presence and by dimension name. Name lookups
 * ignore case unless asked otherwise, and every lookup returns the first match in list order. The
 * filters and getByDimension return new lists that hold the same variable objects, while clone and
 * copy fill a new list with each variable's own clone.
 */
package au.jalrara.data;

import au.jalrara.app.util.containers.LoggableVector;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class DataVariableList extends LoggableVector<DataVariable> implements Cloneable {
    public static final long serialVersionUID = 12345678901271L;

    public DataVariableList() {
        super();

    }

    public DataVariableList(int capacity) {
        super(capacity);
    }

    public DataVariableList(int capacity, int capacityIncrement) {
        super(capacity, capacityIncrement);

    }

    public DataVariableList(Collection c) {
        super(c);
    }

    /**
     * Adds the variables in array order; a null array throws.
     */
    public DataVariableList(DataVariable[] variables) {
        for (int i = 0; i < variables.length; i++) {
            add(variables[i]);
        }

    }

    /**
     * Builds a new list from each element's clone, so changing a variable in the copy does not
     * change the variable in the source list.
     */
    public Object clone() {
        DataVariableList list = new DataVariableList();

        for (int i = 0; i < size(); i++) {
            list.add((DataVariable) (dataVariableAt(i)).clone());
        }
        return list;
    }

    /**
     * Accepts either a variable or a name. A name is resolved case-insensitively, and only the
     * first matching variable is removed. An unknown name, or any other type of object, returns
     * false.
     */
    public boolean removeElement(Object o) {
        if (o instanceof DataVariable) {
            return super.removeElement(o);

        } else if (o instanceof String) {
            DataVariable dataVariable = getDataVariable((String) o);
            if (dataVariable != null) {
                return super.removeElement(dataVariable);
            }
        }
        else {
            return false;
        }
        return false;
    }

    public DataVariable dataVariableAt(int i) {
        return super.elementAt(i);
    }

    public String[] extractNames() {
        String[] names = new String[size()];
        for (int i = 0; i < size(); i++) {
            names[i] = dataVariableAt(i).getName();
        }
        return names;
    }

    public String[] extractDescriptions() {
        String[] names = new String[size()];
        for (int i = 0; i < size(); i++) {
            names[i] = dataVariableAt(i).getDescriptiveName();
        }
        return names;
    }


    /**
     * Tries the names in array order and returns the variable for the first name that matches, so
     * the array sets priority; for example, {"lon","longitude"} prefers a variable named lon.
     */
    public DataVariable getDataVariable(String[] names) {
        DataVariable info = null;

        for (int i = 0; i < names.length; i++) {
            info = getDataVariable(names[i]);
            if (info != null) break;

        }
        return info;
    }

    public boolean contains(String name) {

        if (getDataVariable(name) != null) {
            return true;
        }
        return false;
    }

    /**
     * Looks the variable up by its description first, then by its exact name.
     *
     * @param name
     */
    public DataVariable getVariable(String name) {
        DataVariable var = getDataVariableByDescription(name);
        if (var == null) {
            var = getDataVariable(name, false);
        }
        return var;
    }


    /**
     * Case-insensitive and first match wins; a null array gives null, but a null element throws.
     */
    public static final DataVariable getDataVariable(DataVariable[] variables, String name) {
        if (variables != null) {
            for (int i = 0; i < variables.length; i++) {
                if (variables[i].getName().equalsIgnoreCase(name)) {
                    return variables[i];
                }
            }
            // not found
            return null;
        } else {
            return null;
        }

    }

    /**
     * Scans in list order and returns the first variable whose name matches, comparing exactly or
     * ignoring case as requested; returns null when none matches.
     */
    public DataVariable getDataVariable(String name, boolean ignorecase) {
        Iterator it = iterator();
        if (ignorecase) {
            DataVariable info = null;
            while (it.hasNext()) {
                info = (DataVariable) it.next();
                if (info.getName().equalsIgnoreCase(name)) {
                    return info;
                }
            }
        } else {
            DataVariable info = null;
            while (it.hasNext()) {
                info = (DataVariable) it.next();
                if (info.getName().equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Descriptions are compared ignoring case; in the base class getDescriptiveName gives ""
     * rather than null when there is no long_name attribute.
     */
    public DataVariable getDataVariableByDescription(String desc) {
        Iterator it = iterator();
        DataVariable info = null;
        while (it.hasNext()) {
            info = (DataVariable) it.next();
            if (info.getDescriptiveName() != null) {
                if (info.getDescriptiveName().equalsIgnoreCase(desc)) {
                    return info;
                }
            }
        }
        return null;
    }

    public DataVariable getDataVariable(String name) {
        return getDataVariable(name, true);
    }


    /**
     * Collects the descriptive names of variables with at least size dimensions and skips those
     * with a null dimension list. The names are then sorted by natural String order, which is
     * case-sensitive. For example, with size 2, a variable on (time, lat, lon) is included and one
     * on (time) alone is not.
     */
    public String[] getNamesByDimension(int size) {
        String[] variableNames = null;
        Vector variableList = new Vector();

        DataVariable v;

        for (int i = 0; i < size(); i++) {
            v = dataVariableAt(i);
            if (v.getDimensions() != null) {
                if (v.getDimensions().size() >= size) {
                    variableList.add(v.getDescriptiveName());
                }
            }
        }

        variableNames = new String[variableList.size()];
        for (int k = 0; k < variableList.size(); k++) {
            variableNames[k] = (String) variableList.elementAt(k);

        }
        Arrays.sort(variableNames);
        return variableNames;
    }


    /**
     * Same test as getNamesByDimension, but it keeps list order and returns the variables
     * themselves rather than their names.
     */
    public DataVariableList getByDimension(int size) {
        DataVariableList variables = new DataVariableList();
        Vector variableList = new Vector();

        DataVariable v;

        for (int i = 0; i < size(); i++) {
            v = dataVariableAt(i);
            if (v.getDimensions() != null) {
                if (v.getDimensions().size() >= size) {
                    variables.add(v);
                }
            }
        }

        return variables;
    }

    /**
     * Filter the variables based on their ending, either in or exclusive of the specified suffix.
     *
     * @param suffix
     * @param lookforinverse
     * @return
     */
    public DataVariableList filterBySuffix(String suffix, boolean lookforinverse) {
        Iterator it = iterator();

        DataVariableList subset = new DataVariableList();
        DataVariable info;

        if (lookforinverse) {

            while (it.hasNext()) {
                info = (DataVariable) it.next();

                if (!info.getName().endsWith(suffix)) {
                    subset.add(info);

                }
            }
            return subset;

        } else {

            while (it.hasNext()) {
                info = (DataVariable) it.next();


                if (info.getName().endsWith(suffix)) {

                    subset.add(info);
                }
            }
        }
        return subset;
    }


    /**
     * Case-sensitive startsWith test; with withinverse true, the result holds the variables whose
     * names do not start with the prefix.
     */
    public DataVariableList filterByPrefix(String perfix, boolean withinverse) {
        Iterator it = iterator();
        DataVariableList subset = new DataVariableList();

        DataVariable info = null;

        if (withinverse) {

            while (it.hasNext()) {
                info = (DataVariable) it.next();

                if (!info.getName().startsWith(perfix)) {
                    subset.add(info);
                }
            }

            return subset;
        } else {

            while (it.hasNext()) {
                info = (DataVariable) it.next();

                if (info.getName().startsWith(perfix)) {


                    subset.add(info);
                }
            }

            return subset;
        }

    }

    /**
     * Filter the variables by whether they carry the named attribute (or, with inverse, lack it).
     */
    public DataVariableList filterByAttribute(String name, boolean inverse) {
        Iterator it = iterator();
        DataVariableList subset = new DataVariableList();
        DataVariable info = null;

        if (inverse) {

            while (it.hasNext()) {
                info = (DataVariable) it.next();


                if (!info.getAttributes().hasAttribute(name)) {
                    subset.add(info);
                }
            }

            return subset;
        } else {

            while (it.hasNext()) {
                info = (DataVariable) it.next();
                if (info.getAttributes().hasAttribute(name)) {
                    subset.add(info);
                }
            }

            return subset;
        }

    }

    /**
     * A variable matches when it carries any one of the names. With an empty names array, the
     * normal mode returns an empty list and the inverse mode returns every variable.
     */
    public DataVariableList filterByAttribute(String[] names, boolean inverse) {
        Iterator it = iterator();
        DataVariableList subset = new DataVariableList();
        DataVariable info = null;
        boolean found = false;

        if (inverse) {

            while (it.hasNext()) {
                found = false;
                info = (DataVariable) it.next();

                for (int i = 0; i < names.length; i++) {
                    if (info.getAttributes().hasAttribute(names[i])) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    subset.add(info);
                }

            }

            return subset;
        } else {

            while (it.hasNext()) {
                found = false;
                info = (DataVariable) it.next();

                for (int i = 0; i < names.length; i++) {
                    if (info.getAttributes().hasAttribute(names[i])) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    subset.add(info);
                }

            }

            return subset;
        }

    }


    /**
     * Variables with a null dimension list are left out of both results, so the inverse result is
     * not the complement of the normal one.
     */
    public DataVariableList filterByDimension(String name, boolean inverse) {
        Iterator it = iterator();
        DataVariableList subset = new DataVariableList();
        DataVariable info = null;

        if (inverse) {

            while (it.hasNext()) {
                info = (DataVariable) it.next();

                if (info.getAbsoluteDimensions() != null) {
                    if (!info.getAbsoluteDimensions().containsDimension(name)) {
                        subset.add(info);
                    }
                }
            }
            return subset;

        } else {

            while (it.hasNext()) {
                info = (DataVariable) it.next();

                if (info.getAbsoluteDimensions() != null) {
                    if (info.getAbsoluteDimensions().containsDimension(name)) {
                        subset.add(info);
                    }
                }

            }
            return subset;
        }

    }

    /**
     * Deep copy through clone, with each variable cloned.
     */
    public static DataVariableList copy(DataVariableList list) {
        return (DataVariableList) list.clone();
    }

}
