package au.jalrara.dmpl.geom;

/**
 * A package-private class that simply bundles up some information about the
 * structure of a Leaf tree.
 */
 
 class Tree
 {
   /**
    * Plain field bundle. Every field starts at Java's default, 0 or null.
    */
   int      leaves   ;
   GeoPolygon outline ;
   Leaf     trunk    ;

   int    lasti ;
   int    lastj ;
   GeoPolygon lastcell ;

   int    nce1 ;
   int    nce2 ;
 }
