/*
 * Parses a key of the form matchId_variant_payload by splitting on the underscore separator and
 * decoding the third part into name; toString rebuilds the same form by encoding name again.
 */
package unnamed;

public final class MatchKey
{

	// key format: <match id>_<variant>_<encoded payload>
	String matchId = null;

	public String variant = null;

	private boolean locked = false;
	public String name = null;
	private String separator = "_";


	public MatchKey(final String keyName)
	{
		// The separator is escaped before split because split takes a regex. A key without
		// underscores keeps the whole string as matchId and leaves variant null, so toString then
		// yields for example "abc_null_".
		String[] rets = keyName.split( "\\" + separator );
		matchId = keyName;
		if( rets.length > 1 )
		{
			matchId = rets[ 0 ];
			variant = rets[ 1 ];
		}
		if( rets.length > 2 )
		{
			name = DeviceUtils.decodeString( rets[ 2 ] );
		}
	}


	private int kind = Kind.ONE;


	public final static class Kind
	{
		public static final int ONE = 1;
		public static final int TWO = 2;
		public static final int THREE  = 3;

		private static final int[] VALUES = new int[] {ONE, TWO, THREE};
	}


	@Override
	public final String toString()
	{
		return matchId + separator + variant + separator + ( ( name == null ) ? "" : DeviceUtils.encodeString( name )
		);
	}
}
