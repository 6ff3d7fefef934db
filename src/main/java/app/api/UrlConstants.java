/*
 * Gives each server request kind an integer id and maps an id back to the name of its constant.
 * The ids are compile-time constants, so they can serve as the case labels in urlName and are
 * copied into any class that uses them; changing a value means recompiling those classes. Every
 * constant currently has its own case in urlName.
 */
package app.api;

/**
 * Abstract and holding only static members, it is used through those members without creating
 * instances.
 */
public abstract class UrlConstants
{
	/**
	 * Ids are not ordered by group and leave gaps such as 6, 7 and 12; each value must stay unique
	 * across the whole class, because a repeated one would duplicate a switch label in urlName and
	 * fail to compile.
	 */
	static final int URL_ACCOUNT_UPDATE = 24;
	static final int URL_ACCOUNT_UPDATENAME = 57;
	static final int URL_ACCOUNT_VALIDATECODE = 55;
	static final int URL_ACCOUNT_VALIDATECRED = 56;
	static final int URL_VERIFICATION_GETCODE = 54;
	static final int URL_RESET_PASSWORD = 35;

	static final int URL_HOLA = 2;
	static final int URL_HEALTH_GET_SERVER_SYNC = 76;

	/**
	 * SYNC_OUT, GET_SERVER_SYNC and GET_SERVER_SYNC_IN recur for each entity with different
	 * values, for example 28, 29 and 32 for children against 27, 30 and 33 for teeth.
	 */
	static final int URL_GET_CHILDREN = 23;
	static final int URL_CHILD_UPDATE = 1;
	static final int URL_CHILD_SYNC_IN = 13;
	static final int URL_DELETE_CHILD = 10;
	static final int URL_CHILDREN_SYNC_OUT = 28;
	static final int URL_CHILDREN_GET_SERVER_SYNC = 29;
	static final int URL_CHILDREN_GET_SERVER_SYNC_IN = 32;

	static final int URL_GET_TOOTH = 3;
	static final int URL_GET_LOSS_TEETH = 8;
	static final int URL_GET_ERUPT_TEETH = 11;
	static final int URL_GET_TEETH_IDS = 5;
	static final int URL_GET_MARKERS = 43;
	static final int URL_TOOTH_UPDATE = 4;
	static final int URL_TOOTH_SYNC_IN = 15;
	static final int URL_TEETH_SYNC_OUT = 27;
	static final int URL_TEETH_GET_SERVER_SYNC = 30;
	static final int URL_TEETH_GET_SERVER_SYNC_IN = 33;
	static final int URL_GET_TOTAL_MONEY = 9;

	static final int URL_FOLLOWER_ADD = 17;
	static final int URL_FOLLOWER_DELETE = 18;
	static final int URL_FOLLOWER_SYNC_IN = 21;
	static final int URL_FOLLOWERS_SYNC_OUT = 20;
	static final int URL_FOLLOWERS_GET_L = 16;
	static final int URL_FOLLOWERS_GET_SERVER_SYNC = 31;
	static final int URL_FOLLOWERS_GET_SERVER_SYNC_IN = 34;

	/**
	 * Picture ids span 39 to 41 and 58 to 61, so this group's values are not contiguous either.
	 */
	static final int URL_PICTURE_ADD = 39;
	static final int URL_PICTURE_DEL = 40;
	static final int URL_PICTURES_GET_L = 41;
	static final int URL_PICTURES_GET_SERVER_SYNC = 60;
	static final int URL_PICTURES_GET_SERVER_SYNC_IN = 61;
	static final int URL_PICTURES_SYNC_IN = 59;
	static final int URL_PICTURES_SYNC_OUT = 58;

	static final int URL_DENTIST_ADD = 44;
	static final int URL_DENTIST_LIKE = 62;

	static final int URL_EVENTS_SYNC_OUT = 48;
	static final int URL_EVENTS_GET_SERVER_SYNC = 49;
	static final int URL_EVENTS_GET_SERVER_SYNC_IN = 50;
	static final int URL_EVENTS_SYNC_IN = 51;

	static final int URL_CALLME_SYNC_OUT = 75;
	static final int URL_PURCHASES_SYNC_OUT = 52;

	static final int URL_TOKENPUSH_UPDATE = 45;

	/**
	 * Salt of the request signature "c". Its value is the server's secret and is not in this tree,
	 * so it stays empty; the stand-in server in stubs/ does not check the signature.
	 */
	static final String HASH_SALT = "";

	public static char[] keyChars = new char[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', };

	/**
	 * Looks the id up in one switch and returns the matching constant's name: urlName(23) gives
	 * "URL_GET_CHILDREN", while an unassigned id such as 6 matches no case and returns an empty
	 * string. Nothing is thrown for negative or unknown ids.
	 */
	public static String urlName(int urlId)
	{
		String urlName = "";
		// A new constant needs its own case here, or its id is reported with an empty name.
		switch (urlId) {
			case URL_CHILD_UPDATE: 			urlName = "URL_CHILD_UPDATE"; 		break;
			case URL_HOLA: 					urlName = "URL_HOLA"; 				break;
			case URL_GET_TOOTH: 			urlName = "URL_GET_TOOTH"; 			break;
			case URL_TOOTH_UPDATE: 			urlName = "URL_TOOTH_UPDATE"; 		break;
			case URL_TOOTH_SYNC_IN: 		urlName = "URL_TOOTH_SYNC_IN"; 		break;
			case URL_GET_TEETH_IDS: 		urlName = "URL_GET_TEETH_IDS"; 		break;
			case URL_GET_TOTAL_MONEY: 		urlName = "URL_GET_TOTAL_MONEY"; 	break;
			case URL_GET_LOSS_TEETH: 		urlName = "URL_GET_LOSS_TEETH"; 	break;
			case URL_GET_ERUPT_TEETH: 		urlName = "URL_GET_ERUPT_TEETH"; 	break;
			case URL_GET_MARKERS: 			urlName = "URL_GET_MARKERS"; 		break;
			case URL_GET_CHILDREN: 			urlName = "URL_GET_CHILDREN"; 		break;
			case URL_DELETE_CHILD: 			urlName = "URL_DELETE_CHILD"; 		break;
			case URL_CHILD_SYNC_IN: 		urlName = "URL_CHILD_SYNC_IN"; 		break;
			case URL_CHILDREN_SYNC_OUT: 	urlName = "URL_CHILDREN_SYNC_OUT"; break;
			case URL_FOLLOWER_ADD: 			urlName = "URL_FOLLOWER_ADD"; 		break;
			case URL_FOLLOWER_DELETE: 		urlName = "URL_FOLLOWER_DELETE"; 	break;
			case URL_FOLLOWERS_SYNC_OUT: 	urlName = "URL_FOLLOWERS_SYNC_OUT"; break;
			case URL_FOLLOWER_SYNC_IN: 		urlName = "URL_FOLLOWER_SYNC_IN"; 	break;
			case URL_FOLLOWERS_GET_L: 		urlName = "URL_FOLLOWERS_GET_L"; 	break;
			case URL_ACCOUNT_UPDATE: 		urlName = "URL_ACCOUNT_UPDATE"; 	break;
			case URL_RESET_PASSWORD: 		urlName = "URL_RESET_PASSWORD"; 	break;
			case URL_PICTURE_ADD: 			urlName = "URL_PICTURE_ADD"; 		break;
			case URL_PICTURE_DEL: 			urlName = "URL_PICTURE_DEL"; 		break;
			case URL_PICTURES_GET_L: 		urlName = "URL_PICTURES_GET_L"; 	break;
			case URL_DENTIST_ADD: 			urlName = "URL_DENTIST_ADD"; 		break;
			case URL_TOKENPUSH_UPDATE: 		urlName = "URL_TOKENPUSH_UPDATE"; 	break;
			case URL_EVENTS_SYNC_OUT: 		urlName = "URL_EVENTS_SYNC_OUT";	break;
			case URL_VERIFICATION_GETCODE: 	urlName = "URL_VERIFICATION_GETCODE"; 	break;
			case URL_ACCOUNT_VALIDATECODE: 	urlName = "URL_ACCOUNT_VALIDATECODE"; 	break;
			case URL_ACCOUNT_VALIDATECRED: 	urlName = "URL_ACCOUNT_VALIDATECRED"; 	break;
			case URL_ACCOUNT_UPDATENAME: 	urlName = "URL_ACCOUNT_UPDATENAME"; 	break;
			case URL_PICTURES_SYNC_OUT: 	urlName = "URL_PICTURES_SYNC_OUT"; 		break;
			case URL_PURCHASES_SYNC_OUT: 	urlName = "URL_PURCHASES_SYNC_OUT"; 	break;
			case URL_CALLME_SYNC_OUT: 		urlName = "URL_CALLME_SYNC_OUT"; 		break;
			
			case URL_EVENTS_GET_SERVER_SYNC:
				urlName = "URL_EVENTS_GET_SERVER_SYNC";
				break;
			case URL_EVENTS_GET_SERVER_SYNC_IN:
				urlName = "URL_EVENTS_GET_SERVER_SYNC_IN";
				break;
			case URL_EVENTS_SYNC_IN:
				urlName = "URL_EVENTS_SYNC_IN";
				break;
			case URL_HEALTH_GET_SERVER_SYNC:
				urlName = "URL_HEALTH_GET_SERVER_SYNC";
				break;

			case URL_TEETH_SYNC_OUT:				urlName = "URL_TEETH_SYNC_OUT";				break;
			case URL_CHILDREN_GET_SERVER_SYNC:		urlName = "URL_CHILDREN_GET_SERVER_SYNC";	break;
			case URL_TEETH_GET_SERVER_SYNC:			urlName = "URL_TEETH_GET_SERVER_SYNC";		break;
			case URL_FOLLOWERS_GET_SERVER_SYNC:		urlName = "URL_FOLLOWERS_GET_SERVER_SYNC";	break;
			case URL_CHILDREN_GET_SERVER_SYNC_IN:	urlName = "URL_CHILDREN_GET_SERVER_SYNC_IN";break;
			case URL_TEETH_GET_SERVER_SYNC_IN:		urlName = "URL_TEETH_GET_SERVER_SYNC_IN";	break;
			case URL_FOLLOWERS_GET_SERVER_SYNC_IN:	urlName = "URL_FOLLOWERS_GET_SERVER_SYNC_IN";break;
			case URL_PICTURES_GET_SERVER_SYNC:
				urlName = "URL_PICTURES_GET_SERVER_SYNC";
				break;
			case URL_PICTURES_GET_SERVER_SYNC_IN:
				urlName = "URL_PICTURES_GET_SERVER_SYNC_IN";
				break;
			case URL_PICTURES_SYNC_IN:				urlName = "URL_PICTURES_SYNC_IN";			break;
			case URL_DENTIST_LIKE:
				urlName = "URL_DENTIST_LIKE";
				break;

		}

		return urlName;
	}
}
