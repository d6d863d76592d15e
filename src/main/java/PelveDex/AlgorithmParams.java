package PelveDex;

import java.security.spec.NamedParameterSpec;

/**
 * Names the EdDSA curve of a key ("Ed25519" or "Ed448").
 */
class AlgorithmParams extends NamedParameterSpec
{
	public AlgorithmParams(String name)
	{
		super(name);
	}
}
