/*
 * Writes a column-format text file made of named blocks, reusing the time-series writer's write
 * routine and overriding its header, global, variable and pre-data steps. Each Block holds its own
 * variable list, value map and global properties. initNewBlock points the writer's inherited
 * containers at a new block, so later addVariable, addData and addGlobalAttribute calls fill that
 * block. On close each block's containers are swapped back into the inherited fields in turn and
 * the inherited write emits that block, giving one file header followed by one section per block.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class ColumnFileWriter extends DataSeriesFileWriter {

	public static final String[] FILETYPE = { "ascii/cmar-column-file",
			"cmar-column-file", "ascii/cff", "cff" };

	/**
	 * Hides the parent's delimiter field: only preWriteData reads it, writing the word after
	 * data:, while getDelimiter() still returns the parent's single space.
	 */
	protected String delimiter = "space";

	protected Block currentBlock = null;
	/**
	 * Blocks in creation order; close writes them in this order.
	 */
	protected Vector<Block> blocks = new Vector<Block>();

	/**
	 * No default block is made here, so blocks starts empty and the first initNewBlock adopts the
	 * inherited containers.
	 */
	public ColumnFileWriter() {
		initColumn();
	}

	public ColumnFileWriter(String filename) {
		this(filename, "default");
		initColumn();
	}

	/**
	 * The default block shares the inherited dvlist, values and gparams objects, so data added
	 * through the inherited add methods lands in it; initColumn runs after super so its settings
	 * replace the time-series defaults.
	 */
	public ColumnFileWriter(String filename, String defaultblock) {
		super(filename);
		currentBlock = new Block(defaultblock);
		blocks.add(currentBlock);
		initColumn();
		currentBlock.setDvlist(dvlist);
		currentBlock.setValues(values);
		currentBlock.setGlobalParams(gparams);
	}

	/**
	 * The header prefix becomes two tabs and the separator a colon, which close uses for the block
	 * lines; the id name, number and index settings feed parent code that this class overrides or
	 * bypasses.
	 */
	protected void initColumn() {
		setDescription("Column file");
		setIdName(null);
		setHeaderPrefix("\t\t");
		setIdNumber(null);
		setUseIndex(false);
		setIdSeparator(":");
	}

	/**
	 * Starts a new block; the first block shares the writer's containers,
	 * later blocks get fresh ones that become the writer's current ones.
	 */
	public void initNewBlock(String name) {
		currentBlock = new Block(name);
		blocks.add(currentBlock);
		// Only with the no-arg constructor is the first block made here; it takes over the
		// inherited containers, so anything already added belongs to it.
		if (blocks.size() == 1) {
			currentBlock.setDvlist(dvlist);
			currentBlock.setValues(values);
			currentBlock.setGlobalParams(gparams);
		} else {
			// Later blocks get new containers and the inherited fields are pointed at them, so
			// subsequent add calls fill this block while earlier blocks keep their own references.
			currentBlock.setValues(new IndexMap<String, double[]>());
			currentBlock.setDvlist(new DataVariableList());
			gparams = new IndexedProperties();
			currentBlock.setGlobalParams(gparams);
			dvlist = currentBlock.getDvlist();
			values = currentBlock.getValues();

		}
	}

	protected AbstractExportWriter createInstance(String filename) {
		return new ColumnFileWriter(filename);
	}

	/**
	 * Writes the format version line and a timestamped comment; close calls it once before all
	 * blocks.
	 */
	protected void writeHeader(BufferedWriter w) throws IOException {
		w.write("version:CF-2.0");
		w.newLine();

		w.write(getCommentPrefix() + " ColumnFileWriter: "
				+ "at " + Formatting.timestamp());
		w.newLine();

	}

	/**
	 * Each global property becomes two lines: info:name, then the value after a tab; a property
	 * title=Run gives info:title and then a tab and Run.
	 */
	protected void writeGlobal(BufferedWriter w) throws IOException {
		if (gparams == null || gparams.isEmpty()) {
			return;
		}
		for (int i = 0; i < gparams.size(); i++) {
			w
					.write("info" + ":" + gparams.getName(i));
			w.newLine();
			w.write("\t" + gparams.getProperty(i));
			w.newLine();
		}
	}

	/**
	 * Every variable header uses a single tab, ignoring the id name, index and separator.
	 */
	protected String prepareVariablePrefix(DataVariable dv, int index)
			throws IOException {
		return "\t";
	}

	/**
	 * The name property opens a Variable:name line at the prefix; other properties go one tab
	 * deeper as key=value, so prefix tab, name depth and units m give a tab plus Variable:depth
	 * and two tabs plus units=m.
	 */
	protected void writeVariableValue(BufferedWriter w, String headerPrefix,
			String property, String value) throws IOException {
		if ("name".equals(property)) {
			w.write(headerPrefix + "Variable" + ":" + value);
			w.newLine();
		} else {
			w.write("\t" + headerPrefix + property + "=" + value);
			w.newLine();
		}
	}

	/**
	 * Writes data: with the delimiter field, then the column names joined by getDelimiter() with
	 * no trailing separator; names a and b give a b.
	 */
	protected void preWriteData(BufferedWriter w) throws IOException {
		w.write("data" + ":" + delimiter);
		w.newLine();

		String []names=dvlist.extractNames();
		for (int i=0;i<names.length;i++){
			w.write(names[i]);
			if (i+1<names.length){
				w.write(getDelimiter());
			}
		}
		w.newLine();

	}

	/**
	 * Writes all blocks, each with its own global parameters, variables and
	 * values.
	 */
	public void close() {
		try (BufferedWriter w=new BufferedWriter(new FileWriter(filename))) {
			Block b=null;

			writeHeader(w);

			// write reads only the inherited fields, so each block's containers are copied into
			// them first; after the loop they refer to the last block.
			for (int i=0;i<blocks.size();i++){
				b=blocks.elementAt(i);
				// With initColumn's settings a block named default yields two tabs then
				// block:default.
				w.write(getHeaderPrefix()+"block"+getIdSeparator()+b.getName());
				w.newLine();
				gparams=b.getGlobalParams();
				values=b.getValues();
				dvlist=b.getDvlist();
				write(w);
			}

			w.close();
		} catch (Exception e) {
			// Any failure, including the IllegalArgumentException write throws for a variable with
			// no values, is passed to error.
			error(e, true);
		}
	}

	/**
	 * Holds one block's containers; the writer swaps them into its inherited fields when adding to
	 * or writing that block.
	 */
	protected class Block {

		protected DataVariableList dvlist = null;
		protected IndexMap<String, double[]> values = null;
		protected IndexedProperties globalParams = null;
		String name;

		protected Block(String name) {
			this.name=name;
		}

		/**
		 * @return the dvlist
		 */
		public DataVariableList getDvlist() {
			return dvlist;
		}

		/**
		 * @param dvlist
		 *            the dvlist to set
		 */
		public void setDvlist(DataVariableList dvlist) {
			this.dvlist = dvlist;
		}

		/**
		 * @return the values
		 */
		public IndexMap<String, double[]> getValues() {
			return values;
		}

		/**
		 * @param values
		 *            the values to set
		 */
		public void setValues(IndexMap<String, double[]> values) {
			this.values = values;
		}

		/**
		 * @return the globalParams
		 */
		public IndexedProperties getGlobalParams() {
			return globalParams;
		}

		/**
		 * @param globalParams
		 *            the globalParams to set
		 */
		public void setGlobalParams(IndexedProperties globalParams) {
			this.globalParams = globalParams;
		}

		public String getName(){
			return name;
		}

	}

	@Override
	public String getFileType(){
		// The first alias is returned, while the factory registers all four.
		return FILETYPE[0];
	}

	@Override
	public String getFileSuffix(){
		return "cff";
	}

}
