/*
 * Holds the labelled values of one named section, storing the section name as the map's name and
 * rendering the entries as text in index order.
 */
package au.jalrara.app.util.containers;

/**
 * Subclass of IndexedProperties to provide label/values
 */
public class SectionParameters	extends IndexedProperties {

	protected String sectionName = null;
	
	
		public SectionParameters(String sectionName) {
			super();
			setName(sectionName);
		}
		public String getSectionName(){ return getName(); }

		public String toString(){
		    StringBuffer buffer = new StringBuffer();

	        buffer.append( "{" );

	        // Entries are read by position, so the text follows their stored order, with each
	        // name=value pair wrapped in its own braces inside the outer pair.
	        for(int i=0; i < size(); i++){
	            buffer.append( "{" + getName(i) );
	            buffer.append( "=" + getValue(i) + "}" );
	    	}
		    buffer.append( "}" );

	        return( buffer.toString() );
		}	
}
