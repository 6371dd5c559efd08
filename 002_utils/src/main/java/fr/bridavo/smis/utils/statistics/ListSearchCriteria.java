/*
 * Holds the filter and sort settings for a statistics list search over proposals. These are a
 * submission-number range, lists of categories, counters, beamlines, rounds and countries,
 * experiment start and end dates, sort properties, a proposal state and type, and inclusion flags.
 * List fields start as empty lists. Setters taking a list or an array replace them, and add
 * methods append one value. The sort list can also be taken from ListSearchTableProperties column
 * definitions. Neither the constructors nor the setters run checkIntegrity, so a caller runs it
 * once the criteria are filled in.
 */
package fr.bridavo.smis.utils.statistics;

import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListSearchCriteria implements Serializable {
    private static final long serialVersionUID = -5870863021931483381L;
    /**
     * Shared by every instance to turn the array setters' input into lists; being static, these
     * converters are not part of the serialized state.
     */
    private static final MISArrayUtils.Converter<String> stringConverter = new MISArrayUtils.Converter<String>();
    private static final MISArrayUtils.Converter<Integer> intConverter = new MISArrayUtils.Converter<Integer>();
    private Long fromPropSub;
    private Long toPropSub;
    /**
     * Each list field starts empty so the add methods can append to criteria built with the
     * default constructor.
     */
    private List<String> categories = new ArrayList<String>();
    private List<Integer> countersFrom = new ArrayList<Integer>();
    private List<Integer> countersTo = new ArrayList<Integer>();
    private List<String> beamlines = new ArrayList<String>();
    private List<String> rounds = new ArrayList<String>();
    private Date startDate;
    private Date endDate;
    private List<String> countries = new ArrayList<String>();
    private List<String> orderByProperties = new ArrayList<String>();
    private boolean hasReport = false;
    /**
     * Not taken by the full constructor, so it stays false until setIncludeCanceled is called.
     */
    private boolean includeCanceled = false;
    /**
     * Compared by checkIntegrity, where a null state counts as not SCHEDULED.
     */
    private ProposalState propState;
    private String propType;
    
    /**
     * Each constant overrides getText to supply its own description shown for that search scope.
     */
    public static enum ProposalState {
    	SUBMITTED { public String getText(){ return "Search through all submitted proposals"; } }, 
    	ACCEPTED { public String getText(){ return "Search through accepted proposals only"; } }, 
    	SCHEDULED { public String getText(){ return "Search through scheduled experiments only"; } };
    	public abstract String getText();
    }
    
    private boolean includeLCs = false;
    private boolean includeUsers = false;
    
    
    /**
     * Default constructor. 
     */
    public ListSearchCriteria() {
    }
    
    /**
     * Constructor for the search criteria.
     * 
     * @param fromPropSub
     * @param toPropSub
     * @param categories
     * @param countersFrom
     * @param countersTo
     * @param beamlines
     * @param rounds
     * @param startDate
     * @param endDate
     * @param countries
     * @param orderByProperties
     * @param hasReport
     * @param propState
     * @param propType
     */
    public ListSearchCriteria(final Long fromPropSub, final Long toPropSub, final List<String> categories, final List<Integer> countersFrom, final List<Integer> countersTo, 
            final List<String> beamlines, final List<String> rounds, final Date startDate, final Date endDate, final List<String> countries, 
            final List<String> orderByProperties, final boolean hasReport, final ProposalState propState, final String propType) {
        // The lists are stored as passed, not copied, so a later add call on this object also
        // changes the caller's list.
        this.fromPropSub = fromPropSub;     
    	this.toPropSub = toPropSub;
    	this.categories = categories;
    	this.countersFrom = countersFrom;
    	this.countersTo = countersTo;
    	this.beamlines = beamlines;
    	this.rounds = rounds;
    	this.startDate = startDate;
    	this.endDate = endDate;
    	this.countries = countries;
    	this.orderByProperties = orderByProperties;
    	this.hasReport = hasReport;
    	this.propState = propState;
    	this.propType = propType;
    	this.includeLCs = false;
    	this.includeUsers = false;
    }
       

    public Long getFromPropSub() {
		return fromPropSub;
	}

	public void setFromPropSub(Long fromPropSub) {
		this.fromPropSub = fromPropSub;
	}

	public Long getToPropSub() {
		return toPropSub;
	}

	public void setToPropSub(Long toPropSub) {
		this.toPropSub = toPropSub;
	}


	public List<String> getCategories() {
        return categories;
    }

    public void setCategories(final List<String> categories) {
        this.categories = categories;
    }
    
    public void setCategories(final String[] categories) {
        // Replaces the whole list rather than merging with it, as every array setter here does.
        this.categories = stringConverter.array2list(categories);
    }

    public void addCategory(final String category) {
        this.categories.add(category);
    }
    
    public List<Integer> getCountersFrom() {
        return countersFrom;
    }

    public void setCountersFrom(final List<Integer> countersFrom) {
        this.countersFrom = countersFrom;
    }
    
    public void setCountersFrom(final Integer[] countersFrom) {
        this.countersFrom = intConverter.array2list(countersFrom);
    }

    public void addCounterFrom(final Integer counterFrom) {
        this.countersFrom.add(counterFrom);
    }
    
    public List<Integer> getCountersTo() {
        return countersTo;
    }

    public void setCountersTo(final List<Integer> countersTo) {
        this.countersTo = countersTo;
    }
    
    public void setCountersTo(final Integer[] countersTo) {
        this.countersTo = intConverter.array2list(countersTo);
    }

    public void addCounterTo(final Integer counterTo) {
        this.countersTo.add(counterTo);
    }
    
    public List<String> getBeamlines() {
        return beamlines;
    }

    public void setBeamlines(final List<String> beamlines) {
        this.beamlines = beamlines;
    }
    
    public void setBeamlines(final String[] beamlines) {
        this.beamlines = stringConverter.array2list(beamlines);
    }

    public void addBeamline(final String beamline) {
        this.beamlines.add(beamline);
    }

    public List<String> getRounds() {
        return rounds;
    }

    public void setRounds(final List<String> rounds) {
        this.rounds = rounds;
    }
    
    public void setRounds(final String[] rounds) {
        this.rounds = stringConverter.array2list(rounds);
    }

    public void addRound(final String round) {
        this.rounds.add(round);
    }
    
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }
    
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }
    
    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(final List<String> countries) {
        this.countries = countries;
    }
    
    public void setCountries(final String[] countries) {
        this.countries = stringConverter.array2list(countries);
    }

    public void addCountry(final String country) {
        this.countries.add(country);
    }
    
    public List<String> getOrderByProperties() {
        return orderByProperties;
    }

    public void setOrderByProperties(final List<String> orderByProperties) {
        this.orderByProperties = orderByProperties;
    }
    
    public void setOrderByProperties(final String[] orderByProperties) {
    	// Unlike the other array setters, empty entries are dropped before conversion, and the
    	// filtered result is cast back to a String array.
    	final String[] filteredPropos = (String[]) MISArrayUtils.removeEmptyElements(orderByProperties);
        this.orderByProperties = stringConverter.array2list(filteredPropos);
    }
    
    public void setOrderByPropertiesFromTableProperties(final List<ListSearchTableProperties.TableProperty> orderByProps) {
    	// The list is replaced first, so null or empty input leaves an empty sort list rather than
    	// the previous one.
    	this.orderByProperties = new ArrayList<String>();
    	if (orderByProps == null || orderByProps.size() == 0) {
    		return;
    	}
    	for (final ListSearchTableProperties.TableProperty tableProperty : orderByProps) {
    		// The column's property name is stored, not its label; e.g. a column labelled Name
    		// with property p.name adds p.name.
    		this.orderByProperties.add(tableProperty.getProperty());
    	}
    }

    public void addOrderByProperty(final String orderByProperty) {
        this.orderByProperties.add(orderByProperty);
    }

    public boolean getHasReport() {
        return hasReport;
    }

    public void setHasReport(final Boolean hasReport) {
        // The Boolean wrapper is turned into the primitive field by MISBooleanUtils.booleanVal.
        this.hasReport = MISBooleanUtils.booleanVal(hasReport);
    }


	public ProposalState getPropState() {
		return propState;
	}

	public void setPropState(final ProposalState stateOfProposal) {
		this.propState = stateOfProposal;
	}

	public String getPropType() {
		return propType;
	}

	public void setPropType(final String propType) {
		this.propType = propType;
	}

	public boolean getIncludeCanceled() {
        return includeCanceled;
    }

    public void setIncludeCanceled(final Boolean includeCanceled) {
        this.includeCanceled = MISBooleanUtils.booleanVal(includeCanceled);
    }


    public boolean getIncludeLCs() {
		return includeLCs;
	}

	public void setIncludeLCs(final boolean includeLCs) {
		this.includeLCs = includeLCs;
	}
	
	public boolean getIncludeUsers() {
		return includeUsers;
	}

	public void setIncludeUsers(boolean includeUsers) {
		this.includeUsers = includeUsers;
	}

	/**
	 * Whether rounds are used as search criteria.
	 * @return
	 */
	public boolean usesRounds() {
		// True only for a non-null list with at least one entry; an empty list means rounds are
		// not filtered on.
		return (rounds != null && !rounds.isEmpty());
	}
	
	/**
	 * Whether beam lines are used as search criteria.
	 * @return
	 */
	public boolean usesBeamlines() {
		return (beamlines != null && !beamlines.isEmpty());
	}

	/**
	 * Use experiments
	 * @return
	 */
	public boolean usesExperiments() {
		// Either date alone is enough to count as an experiment search.
		return (startDate != null || endDate != null);
	}

	/**
	 * Do neccessary checks to see whether the search criteria make sense
	 */
	public void checkIntegrity() {
		//Do not allow rounds and experiment dates at the same time
		if (usesExperiments()) {
			// Example: with startDate set and one round in rounds, this throws before the proposal
			// state is looked at.
			if (usesRounds()) {
				throw new IllegalArgumentException("Experiment dates and rounds cannot be used together as search citeria. They are mutually exclusive!");
			}
			// A null propState also fails this test, so with any date set the state must be
			// SCHEDULED; with neither date set, none of these checks run.
			if (propState != ProposalState.SCHEDULED) {
				throw new IllegalArgumentException("Experiment dates can only be entered as search citeria for scheduled proposals. Please use a different proposal state!");
			}
		}
	}

}
