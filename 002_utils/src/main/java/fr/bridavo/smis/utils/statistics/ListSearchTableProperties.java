/*
 * Loads named lists of table column definitions from application properties under a common prefix
 * and serves them, optionally adapted to a specialization. The constructor reads the list names
 * from prefix plus propList. For each name it reads the sub-property maps under prefix plus that
 * name and turns each map into a TableProperty. A TableProperty takes its label, property, title
 * and three flags from the map and keeps the remaining keys as suffixed variants, which a
 * specialization applies to a copy. getSpecializedList builds and caches such copies per list and
 * specialization. Static helpers find columns by label, join property names and check hide flags.
 */
package fr.bridavo.smis.utils.statistics;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSearchTableProperties implements Serializable {
    private static final long serialVersionUID = -5870863021931483381L;
    
    /**
     * Appended to the prefix to form the key holding the comma-separated list names, e.g.
     * stats.propList.
     */
    private static final String PROPERTIES_LIST_SUFFIX = "propList";

	/**
	 * One column definition: label identifies it in lookups, property is the value joined into
	 * property strings, and the three flags default to false when absent.
	 */
	public static final class TableProperty implements Serializable, Cloneable {
	    private static final long serialVersionUID = -5870863021931483382L;
		
	    private String label;
		private String property;
		private String title;
		private boolean selected = false;
		private boolean hide = false;
		private boolean split = false;
		
		/**
		 * Holds keys left after the base attributes are removed, such as label.short, which
		 * replaceWithSpecializedProps consumes.
		 */
		private Map<String, String> specializedProps = new HashMap<String, String>();
		
		public TableProperty(){
			
		}
		
		public TableProperty(final Map<String, String> props) {
			// The entries are copied into this object's own map, so removing the base keys below
			// leaves the caller's map unchanged. Example: {label=Name, property=p.name,
			// selected=true, label.short=N} gives label Name, property p.name, selected from
			// toBoolean("true"), hide and split false, and leaves only label.short=N here.
			specializedProps.putAll(props);
			label = specializedProps.remove("label");
			property = specializedProps.remove("property");
			title = specializedProps.remove("title");
			
			if (specializedProps.containsKey("selected") == false) {
				selected = false;
			} else {
				selected = MISStringUtils.toBoolean(specializedProps.remove("selected"));
			}
			
			if (specializedProps.containsKey("hide") == false) {
				hide = false;
			} else {
				hide = MISStringUtils.toBoolean(specializedProps.remove("hide"));
			}
			if (specializedProps.containsKey("split") == false) {
				split = false;
			} else {
				split = MISStringUtils.toBoolean(specializedProps.remove("split"));
			}
		}
		

		/**
		 * Overrides each attribute that has a variant for the given suffix, then empties the map.
		 * Example: "short" becomes ".short", so label.short=N replaces the label with N and leaves
		 * the other attributes as they were. A null or empty specialization returns before the map
		 * is cleared.
		 */
		private void replaceWithSpecializedProps(String specialization) {
			if (specialization == null || specialization.length() == 0) {
				return;
			}
			if (!specialization.startsWith(".")) {
				specialization = "." + specialization;
			}
			if (specializedProps.containsKey("label" + specialization)) {
				label = specializedProps.remove("label" + specialization);
			}
			if (specializedProps.containsKey("property" + specialization)) {
				property = specializedProps.remove("property" + specialization);
			}
			if (specializedProps.containsKey("title" + specialization)) {
				title = specializedProps.remove("title" + specialization);
			}
			if (specializedProps.containsKey("selected" + specialization)) {
				selected = MISStringUtils.toBoolean(specializedProps.remove("selected" + specialization));
			}
			if (specializedProps.containsKey("hide" + specialization)) {
				hide = MISStringUtils.toBoolean(specializedProps.remove("hide" + specialization));
			}
			if (specializedProps.containsKey("split" + specialization)) {
				split = MISStringUtils.toBoolean(specializedProps.remove("split" + specialization));
			}
			specializedProps.clear();
		}

		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getProperty() {
			return property;
		}
		public void setProperty(String property) {
			this.property = property;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public boolean getSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public boolean getHide() {
			return hide;
		}
		public void setHide(boolean hide) {
			this.hide = hide;
		}
		public boolean getSplit() {
			return split;
		}
		public void setSplit(boolean split) {
			this.split = split;
		}
		
		public TableProperty getSpecializedTableProp(String specialization) {
			try {
				// Object.clone copies each field, so the strings and flags carry over and only the
				// map has to be replaced.
				TableProperty prop = (TableProperty)clone();
				// the clone gets its own map so that specializing it leaves this property intact
				prop.specializedProps = new HashMap<String, String>(specializedProps);
				prop.replaceWithSpecializedProps(specialization);
				return prop;
			} catch (Exception e) {
				// Any failure is rethrown unchecked with the original exception attached as cause.
				throw new RuntimeException("Could not create the specialized properties: " + e.getMessage(), e);
			}
		}
	}

	private String propPrefix;
	private Map<String, List<TableProperty>> propListMap = new HashMap<String, List<TableProperty>>();
	/**
	 * Cache for getSpecializedList, keyed by base list name and then by specialization.
	 */
	private Map<String, Map<String, List<TableProperty>>> specializedPropListMaps = new HashMap<String, Map<String,List<TableProperty>>>();
	

	/**
	 * Constructor that also loads the properties
	 * @param propPrefix
	 */
	public ListSearchTableProperties(final String propPrefix){
		this(propPrefix, true);
	}

	/**
	 * Constructor that allows to load just the names of the property lists
	 * @param propPrefix
	 * @param loadProps
	 */
	public ListSearchTableProperties(final String propPrefix, final boolean loadProps) {
        
		// A trailing dot is added when missing, so "stats" and "stats." both give the prefix
		// "stats.".
		if (!propPrefix.endsWith(".")) {
			this.propPrefix = propPrefix + ".";
		} else {
			this.propPrefix = propPrefix;
		}

        final String[] propListNames = MISApplicationProperties.getInstance().getPropertyArray(this.propPrefix + PROPERTIES_LIST_SUFFIX, ",");
        for(int i = 0; i < propListNames.length; i++){
            // Each list name is appended to the prefix; e.g. stats. plus main gives stats.main,
            // whose sub-property maps define that list's columns.
            final List<Map<String, String>> subProps = MISApplicationProperties.getInstance().getSubPropertiesMap(this.propPrefix + propListNames[i]);
            final List<TableProperty> propList = new ArrayList<TableProperty>();
            // With loadProps false the list names are still registered, each with an empty list.
            if (loadProps) {
            	addPropsForOneType(propList , subProps);
            }
            propListMap.put(propListNames[i], propList);
        }
    }
	
	public String getPropPrefix() {
		return propPrefix;
	}


	public Map<String, List<TableProperty>> getPropListMap() {
		return propListMap;
	}
	
    private void addPropsForOneType(final List<TableProperty> propList, final List<Map<String, String>> subProps) {
        if (subProps == null || subProps.size() == 0) {
            return;
        }
        for (Map<String, String> propMap : subProps) {
            propList.add(new TableProperty(propMap));
        }
    }

    
    /**
     * Adds the properties with the given labels to a list.
     * @param propertyLabels
     * @param newPropList
     * @param defaultProps
     */
    public static void addPropsToNewList(final String[] propertyLabels, final List<TableProperty> newPropList, final List<TableProperty> defaultProps) {
    	if (propertyLabels == null || propertyLabels.length == 0) {
    		return;
    	}
    	if (defaultProps == null || defaultProps.size() == 0) {
    		return;
    	}
    	for (int i = 0; i < propertyLabels.length; i++) {
    		// Blank labels are skipped. A label with no match is skipped too, because getProp
    		// returns null.
    		if (MISStringUtils.isEmpty(propertyLabels[i])) {
    			continue;
    		}
    		// Columns are added in the order of propertyLabels, and the same TableProperty objects
    		// from defaultProps are shared, not copied.
    		final TableProperty prop = getProp(defaultProps, propertyLabels[i]);
    		if (prop != null) {
    			newPropList.add(prop);
    		}
    	}
    }
    /**
     * Gets the property with the given label.
     * @param props
     * @param propertyLabel
     * @return
     */
    public static TableProperty getProp(final List<TableProperty> props, final String propertyLabel) {
    	// Returns the first column whose label equals propertyLabel, passing over columns without
    	// a property; null when the list is null or empty, the label is blank, or nothing matches.
    	if (props == null || props.size() == 0 || MISStringUtils.isEmpty(propertyLabel)) {
    		return null;
    	}
    	for (final TableProperty tableProperty : props) {
			if (tableProperty.getProperty() != null && tableProperty.getLabel().equals(propertyLabel)) {
				return tableProperty;
			}
		}
    	return null;
    }
    /**
     * Creates a string of all properties, separated by the specified separator.
     * @param props
     * @param propSep
     * @return
     */
    public static String getPropStr(final List<TableProperty> props, final String propSep) {
    	if (props == null || props.size() == 0) {
    		return "";
    	}
    	final StringBuffer result = new StringBuffer("");
    	for (final TableProperty tableProperty : props) {
    		// A separator goes before every entry but the first; e.g. properties a and b with ","
    		// give "a,b".
    		if(result.length() > 0) {
    			result.append(propSep);
    		}
    		result.append(tableProperty.getProperty());
    	}
    	return result.toString();
    }

    /**
     * Returns true if the list of property definitions contains a property (identified by label)
     * @param props
     * @param propertyLabel
     * @return
     */
    public static boolean getHasProp(final List<TableProperty> props, final String propertyLabel) {
    	final TableProperty prop = getProp(props, propertyLabel);
    	return prop != null;
    }

    /**
     * Returns true if any property is not set to hide
     * @param props
     * @return
     */
    public static boolean getHasPropToShow(final List<TableProperty> props) {
    	if (props == null || props.size() == 0) {
    		return false;
    	}
    	for (final TableProperty tableProperty : props) {
    		// Returns on the first visible column, so false means every column is hidden or the
    		// list is null or empty.
    		if (!tableProperty.getHide()) {
    			return true;
    		}
    	}
    	return false;
    }
    
	public List<TableProperty> getSpecializedList(final String baseListName, final String specialization) {
		// The inner cache for a base list is created the first time that list name is asked for.
		Map<String, List<TableProperty>> propLists = specializedPropListMaps.get(baseListName);
		if (propLists == null) {
			propLists = new HashMap<String, List<TableProperty>>();
			specializedPropListMaps.put(baseListName, propLists);
		}
		List<TableProperty> propList = propLists.get(specialization);
		if (propList == null) {
			propList =  new ArrayList<TableProperty>();
			// The list goes into the cache once it is filled, and callers receive that
			// same list.
			for (final TableProperty baseProp : propListMap.get(baseListName)) {
				propList.add(baseProp.getSpecializedTableProp(specialization));
			}
			propLists.put(specialization, propList);
		}
		return propList;
	}

	public List<TableProperty> getPropList(final String propListName) {
		return propListMap.get(propListName);
	}

	public List<TableProperty> getPropList(final String propListName, final String specialization) {
		return getSpecializedList(propListName, specialization);
	}

	public TableProperty getPropListProp(final String propListName, final String propertyLabel) {
		// An unknown list name yields a null list, for which getProp returns null.
		return getProp(propListMap.get(propListName), propertyLabel);
	}
	
	public boolean getHasPropListProp(final String propListName, final String propertyLabel) {
		return getHasProp(propListMap.get(propListName), propertyLabel);
	}

	public void setPropList(final String propListName, final List<TableProperty> propList) {
		propListMap.put(propListName, propList);
	}
	
	public void addPropListProp(final String propListName, final TableProperty prop) {
		// The named list must already be in the map before a column is appended to it.
		propListMap.get(propListName).add(prop);
	}

}
