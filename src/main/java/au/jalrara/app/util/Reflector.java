package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflector.java
 * 
 * Reflector is a simple class to encapsulate the process of instantiating reflective instances of
 * objects.
 * 
 */
public class Reflector {

  public static Object createInstance(String className) 
  throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    // The class is loaded through the application class loader and must have an accessible
    // no-argument constructor.
    return ApplicationManager.getClassLoader().loadClass(className).newInstance();
  }
  
  public static Object createInstance(String className, Object[] args) 
  throws ClassNotFoundException, InstantiationException, IllegalAccessException,
         InvocationTargetException, NoSuchMethodException, SecurityException {
    // A null argument array selects the no-argument constructor.
    if (args == null)
      return createInstance(className);
    Class clazz = ApplicationManager.getClassLoader().loadClass(className);
    // The constructor is looked up by the exact runtime classes of the arguments, so an Integer
    // argument does not match an int or Number parameter.
    Class[] classes = extractClass(args);
    Constructor constr = clazz.getConstructor(classes);
    return constr.newInstance(args);
  }
  
  
  /**
   * Create an instance when the class object is known. 
   * 
   * @param clazz
   * @param args
   * 
   * @return
   * 
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws NoSuchMethodException
   * @throws SecurityException
   */
  public static Object createInstance(Class clazz, Object[] args) 
  throws ClassNotFoundException, InstantiationException, IllegalAccessException,
         InvocationTargetException, NoSuchMethodException, SecurityException {
    
    // Unlike the name-based overloads, a null class is rejected before any lookup.
    if (clazz == null)
      throw new IllegalArgumentException("Argument clazz cannot be null");

    // call the zero arg constructor
    if (args == null)
      return clazz.newInstance();
    
    Class[] classes = extractClass(args);
    
    Constructor constr = clazz.getConstructor(classes);
    
    return constr.newInstance(args);
  }
  
  
  /**
   * Extract the classes are contained in the objects
   * 
   * @param objs
   * 
   * @return
   */
  public static Class[] extractClass(Object[] objs) {
    
    // A null array or a null element throws NullPointerException, since a null has no class.
    Class[] args = new Class[objs.length];
    
    for (int i=0; i<objs.length; i++)
      args[i] = objs[i].getClass();
    
    return args;
  }
  
  
  /**
   * Invoke a method on an object.
   * 
   * @param target Object the target that is being reflected.
   * @param metd String the name of the method to call
   * @param arguments Object[] the arguments of the method call
   * 
   * @return Object the result of the method call or <i>null</i> if there is no return value,
   *         aka method has void return type.
   * 
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   * @throws InvocationTargetException
   */
  public static Object invoke(Object target, String metd, Object[] arguments)
  throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    
    // A null target gives null, the same result as a void method or a method that is not found.
    if (target == null)
      return null;
    
    Class clazz = target.getClass();
    Method method;
    
    try {
      // getMethod finds only public methods, inherited ones included; a missing method is logged
      // and gives null instead of throwing.
      method = clazz.getMethod(metd, extractClass(arguments));
      return method.invoke(target, arguments);
    } catch (NoSuchMethodException nsme) {
      LogManager.getInstance().getLogger().error(target, "Reflector failed calling: " + metd, 
          Constants.ERROR, nsme, true);
      return null;
    }
  }
  
}
