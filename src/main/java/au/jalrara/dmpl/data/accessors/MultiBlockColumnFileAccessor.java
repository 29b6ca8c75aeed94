/*
 * Column-file accessor for files holding several named blocks, where each variable lookup or read
 * goes to the ColumnFileBlock that the inherited column-file reader returns for a block name. The
 * reader and the block names are set up by the parent init, so init must run before any per-block
 * method.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.handlers.MultiBlockColumnFileDataHandler;
import au.jalrara.dmpl.data.readers.ColumnFileBlock;
import au.jalrara.dmpl.data.readers.ColumnFileReader;

import java.io.IOException;

public class MultiBlockColumnFileAccessor  extends ColumnFileAccessor {
	
	public MultiBlockColumnFileAccessor(String fileName) {
		super(fileName);
	}
	
	
	public String[] getBlockNames() {
		// Returns the inherited array itself, so changes made by a caller show up in this
		// accessor.
		return this.blockNames;
	} 
	
	@Override
	public void init() throws DataException {
		super.init();
	}
	
	public DataVariable getVariableByName (String blockName, String varName) {
		return this.columnFileReader.getColumnFileBlock(blockName).getVariableByName(varName);
	}
	
	public DataVariable getVariableByDescName (String blockName, String descName) {
		return this.columnFileReader.getColumnFileBlock(blockName).getVariableByDescName(descName);
	}
	
	public Object getVariableData(String blockName, String varName){
		// The handler splits the full variable name, and only the second part is used as the
		// column key inside the named block.
		String[] parts =  MultiBlockColumnFileDataHandler.splitVarName(varName);
		return this.columnFileReader.getColumnFileBlock(blockName).getData(parts[1]);
	}


	public String[] getVariableNames(String blockName) throws DataException {
		ColumnFileBlock block = this.columnFileReader.getColumnFileBlock(blockName);
		return block.getDataVariables().extractNames();
	}


	public static boolean isValidType(String fileName) throws IOException {
		// Validity is decided by the column-file reader's multi-block check.
		return ColumnFileReader.isValidMBColumnFile(fileName);
	}

}
