/*
 * Social login kinds with numeric codes; fromCode maps 1 to 3 back and any other code, including
 * 0, to None.
 */
package im.civo.client.ui;

public enum SocialType {
	
	None(0),
	Facebook(1),
	Twitter(2),
	Sinaweibo(3)
	;
	
	int code;
	
	SocialType(int code){
		this.code = code;
	}
	
	static SocialType fromCode(int code) {
		switch (code) {
		case 1:
			return Facebook;
		case 2:
			return Twitter;
		case 3:
			return Sinaweibo;
		default:
			return None;
		}
	}

}
