/*
 * Bundles the values of a set of named variables with their variable list and dimension list.
 * Values, geometry and rank are kept in three maps keyed by variable name. Each constructor chains
 * down to the no-argument one, so the field maps exist first and are then replaced only by maps
 * passed in. hasData() needs both a non-empty variable list and non-empty data, while hasData(var)
 * checks only the data map.
 */
package au.jalrara.data;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;

public class DataBlock extends Loggable implements DataConstants{

    DataVariableList dataVariableList;
    DimensionInfoList dimensionInfoList;
    IndexMap<String,Object> data=new IndexMap<String,Object>();
    IndexMap<String,Object> geometry=new IndexMap<String,Object>();
    /**
     * Rank is never reassigned after creation, so getRank and setRank always find a map, unlike
     * data and geometry, which constructors can replace.
     */
    IndexMap<String,Integer> rank=new IndexMap<String,Integer>();

    public DataBlock(DataVariableList dvl){
        this();
        dataVariableList=dvl;
    }

    public DataBlock(DataVariableList dvl,DimensionInfoList dims){
        this(dvl);
        dimensionInfoList=dims;
    }

    public DataBlock(DataVariableList dvl,DimensionInfoList dims,IndexMap<String,Object> data){
        this(dvl,dims);
        // The caller's map is stored by reference. hasData and the index getters check it for
        // null, while getData and setData use it directly.
        this.data=data;
    }

    public DataBlock(String name,DataVariableList dvl,DimensionInfoList dims,IndexMap<String,Object> data){
        this(dvl,dims,data);
        setName(name);
    }

    public DataBlock(IndexMap<String,Object> data){
        this();
        this.data=data;
    }

    public DataBlock(IndexMap<String,Object> data,IndexMap<String,Object> geom){
        this();
        this.data=data;
        geometry=geom;
    }

    public DataBlock(){}

    public DataBlock(String name){
        super(name);
    }

    public boolean hasData(){
        if(data!=null
                        &&dataVariableList!=null
                        &&!dataVariableList.isEmpty()
                        &&!data.isEmpty()){
            return true;
        }
        else{
            return false;
        }
    }

    public boolean hasData(String var){
        if(data!=null&&data.containsKey(var)){
            return true;
        }

        return false;
    }

    public Object getData(String var){
        return data.get(var);
    }

    /**
     * The value comes first and the variable name second, the reverse of the usual map order;
     * setGeometry uses the same order.
     */
    public void setData(Object data,String var){
        this.data.add(var,data);
    }

    /**
     * A negative or out-of-range index, or a null map, returns null instead of throwing.
     */
    public String getDataKeyAt(int i){
        return(data!=null&&(data.size()>i)&&(i>-1))?data.keyAt(i):null;
    }

    public Object getDataAt(int i){
        return(data!=null&&(data.size()>i)&&(i>-1))?data.valueAt(i):null;
    }

    public int getDataSize(){
        return(data!=null)?data.size():0;
    }

    public DataVariableList getDataVariableList(){
        return dataVariableList;
    }

    public void setDataVariableList(DataVariableList dataVariableList){
        this.dataVariableList=dataVariableList;
    }

    public DimensionInfoList getDimensionInfoList(){
        return dimensionInfoList;
    }

    public void setDimensionInfoList(DimensionInfoList dimensionInfoList){
        this.dimensionInfoList=dimensionInfoList;
    }

    /**
     * -1 marks a variable that has no stored rank.
     */
    public int getRank(String var){
        if(rank.containsKey(var)){
            return rank.get(var).intValue();
        }

        return -1;
    }

    public void setRank(int rank,String var){
        this.rank.put(var,new Integer(rank));
    }

    public Object getGeometry(String var){
        return geometry.get(var);
    }

    public void setGeometry(Object geom,String var){
        geometry.add(var,geom);
    }

    public boolean hasGeometry(String var){
        if(geometry!=null&&geometry.containsKey(var)){
            return true;
        }
        else{
            return false;
        }
    }
}
