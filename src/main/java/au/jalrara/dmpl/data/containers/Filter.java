package au.jalrara.dmpl.data.containers;

/**
 * Interface for all sort of Filter subclasses.
 * A specific filter must be applied to a DataComponent when transforming
 * it into a ScalableDataComponent or any other subclass.
 * 
 *
 */
public interface Filter {

}
