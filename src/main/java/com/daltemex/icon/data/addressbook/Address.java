/*
 * Postal address record for one contact, built either from contact fields or from one line of
 * ';'-separated text that getCSV produces. Newlines inside fields are written as '|' so that each
 * record stays on one line, and the text constructor turns them back into newlines.
 * getPrintableString lays the fields out as a multi-line label.
 */
package com.daltemex.icon.data.addressbook;

public class Address {

	private static final String NEW_LINE = "\n";
	/**
	 * Escaped because replaceAll takes a regex; a bare "|" would match the empty string at every
	 * position.
	 */
	private static final String REGEXP_SEPARATOR = "\\|";
	private static final char SEPARATOR = ';';
  /**
   * Same numbering as the contacts provider's postal TYPE column, which AddressBook parses into
   * these values.
   */
  public final static int TYPE_CUSTOM = 0;
	public final static int TYPE_HOME = 1;
	public final static int TYPE_WORK = 2;
	public final static int TYPE_OTHER = 3;
	
	private String id = "";
	private String displayName = "";
	private String organization = "";
	private String street = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String country = "";
	private int type = TYPE_OTHER;
	/**
	 * Stays -1 until setPosition is called; AddressBook orders checked addresses by this value.
	 */
	private int position = -1;

    /**
     * Expects at least nine fields in getCSV's order. Fewer fields throw
     * ArrayIndexOutOfBoundsException, and a non-numeric type throws NumberFormatException. The
     * empty piece after getCSV's final ';' is dropped by split, and a ';' inside any field would
     * shift every later field.
     */
    public Address( String csvString ) {
    	            
        final String[] split = csvString.split(";");
        id = split[0].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        displayName = split[1].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        organization = split[2].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        street = split[3].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        city = split[4].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        state = split[5].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        zip = split[6].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        country = split[7].replaceAll( REGEXP_SEPARATOR, NEW_LINE );
        type = Integer.valueOf( split[8].replaceAll( REGEXP_SEPARATOR, NEW_LINE ) );
    }

    /**
     * A null argument leaves that field at its empty-string default.
     */
    public Address(String id, String displayName, String organization, String street, String city, String state, String zip, String country, int type) {
        if( id != null )
            this.id = id;
        if( displayName != null )
            this.displayName = displayName;
        if( organization != null )
            this.organization = organization;
        if( street != null )
        	this.street = street;
        if( city != null )
        	this.city = city;
        if( state != null )
        	this.state = state;
        if( zip != null )
        	this.zip = zip;
        if( country != null )
        	this.country = country;
        this.type = type;
    }
    
    /**
     * Example: id "7", name "Ann", street "1 Main\nApt 2", other text fields empty and type 2 give
     * "7;Ann;;1 Main|Apt 2;;;;;2;".
     */
    public String getCSV(){
    	return ( new StringBuffer())
    			.append(id).append(SEPARATOR)
		        .append(displayName).append(SEPARATOR)
		        .append(organization).append(SEPARATOR)
		        .append(street).append(SEPARATOR)
		        .append(city).append(SEPARATOR)
		        .append(state).append(SEPARATOR)
		        .append(zip).append(SEPARATOR)
		        .append(country).append(SEPARATOR)
            	.append(type).append( SEPARATOR )
        		.toString().replaceAll( NEW_LINE, "|");
    }

    
	/**
	 * Indexes 0 to 6 map to name, organization, street, city, state, zip and country. The id and
	 * type cannot be reached this way, and any other index falls back to the name.
	 */
	public String getValueForVield(int field) {
		
		switch (field) {
		case 0:
			return displayName;
		case 1:
			return organization;
		case 2:
			return street;
		case 3:
			return city;
		case 4:
			return state;
		case 5:
			return zip;
		case 6:
			return country;
		default:
			return displayName;
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Counts as an address only when both street and city are non-empty; state, zip and country
	 * are not checked.
	 */
	public boolean isHaveAddress(){
		if(street!=null && street.length()>0 && city != null && city.length()>0)
			return true;
		else
			return false;		
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return displayName;
	}

	/**
	 * Example: name "Ann", work type, organization "Acme", street "1 Main", city "Springfield",
	 * state "IL", zip "62701" and an empty country give "Ann\nAcme\n1 Main\nSpringfield, IL
	 * 62701". State and zip follow the city even when empty, and the country goes on its own line.
	 */
	public String getPrintableString() {
		StringBuffer result = new StringBuffer();
		if ( displayName != null  && displayName.length()>0) {
			result.append( displayName );
		}
        if ( result.length()> 0 ){
        	result.append(NEW_LINE);
        }
        if ( type == TYPE_WORK && organization != null  && organization.length()>0) {  	
			result.append( organization );
			result.append( NEW_LINE );			
		}
		if (street != null && street.length()>0  ) {
			result.append( street );
			result.append( NEW_LINE );
		}
		if ( city != null && city.length()>0  ) {
			result.append( city );
			result.append( ", " );
			result.append( state );
			result.append( " " );
			result.append( zip );
		}
		if ( country != null && country.length()>0) {
			result.append(NEW_LINE);
			result.append(country);
		}
		return result.toString();

	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	
	public boolean isOrganizationAddress(){
		return this.type == TYPE_WORK;
	}
	
	public CharSequence getOrganizationName(){
		return organization;
	}
	
	@Override
	public String toString() {
		return "Address [displayName=" + displayName + ", organization="
				+ organization + ", street=" + street + ", city=" + city
				+ ", state=" + state + ", zip=" + zip + ", country=" + country
				+ "]";
	}
}
