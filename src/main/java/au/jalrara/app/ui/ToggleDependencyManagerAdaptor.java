package au.jalrara.app.ui;

import java.awt.Component;

/**
 * For when a switch toggles others, based on the state of others. This will not
 * happen until the given number of actors all report the same state.
 * Furthermore, the test performed on the actors may not be the state applied to
 * the receipients.
 */
public abstract class ToggleDependencyManagerAdaptor extends ComponentDependencyManagerAdapter
{
	protected boolean inProgress = false;
	protected ToggleDependencyManagerAdaptor()
	{
		super();
	}
	protected ToggleDependencyManagerAdaptor(int mode)
	{
		super(mode);
	}
	protected abstract boolean test(Component actor);
	protected abstract void apply(Component receipient, boolean value);
	public void toggle(boolean b)
	{
		// Blocks re-entry while apply changes recipients that may call toggle again.
		if (inProgress)
		{
			return;
		}
		inProgress = true;
		// MODE_ANY with MODE_POSITIVE: false reaches recipients only if every actor tests false,
		// and true if any actor tests true. With MODE_NEGATIVE this is reversed: false if any
		// actor tests false, true only if all test true. With no actors, the every-actor cases
		// apply and the any-actor cases do not.
		if (isTrue(mode, MODE_ANY))
		{
			if (isTrue(mode, MODE_POSITIVE))
			{
				if (!b)
				{
					for (int i=0; i<getActors().size();i++)
					{
						if (test(getActors().elementAt(i)) != b)
						{
							inProgress = false;
							return;
						}
					}
					for (int i=0; i<getReceipients().size(); i++)
					{
						apply(getReceipients().elementAt(i), b);
					}
				}
				else
				{
					boolean found=false;
					for (int i=0; i<getActors().size();i++)
					{
						if (test(getActors().elementAt(i)) == b)
						{
							found = true;
							break;
						}
					}
					if (found)
					{
						for (int i=0; i<getReceipients().size(); i++)
						{
							apply(getReceipients().elementAt(i), b);
						}
					}
				}
			}
			else if (isTrue(mode, MODE_NEGATIVE))
			{
				if (!b)
				{
					boolean found=false;
					for (int i=0; i<getActors().size();i++)
					{
						if (test(getActors().elementAt(i)) == b)
						{
							found = true;
							break;
						}
					}
					if (found)
					{
						for (int i=0; i<getReceipients().size(); i++)
						{
							apply(getReceipients().elementAt(i), b);
						}
					}
				}
				else
				{
					for (int i=0; i<getActors().size();i++)
					{
						if (test(getActors().elementAt(i)) != b)
						{
							inProgress = false;
							return;
						}
					}
					for (int i=0; i<getReceipients().size(); i++)
					{
						apply(getReceipients().elementAt(i), b);
					}
				}
			}
		}
		else if (isTrue(mode, MODE_ALL))
		{
			for (int i=0; i<getActors().size();i++)
			{
				if (test(getActors().elementAt(i)) != b)
				{
					inProgress = false;
					return;
				}
			}
			for (int i=0; i<getReceipients().size(); i++)
			{
				apply(getReceipients().elementAt(i), b);
			}
		}
		inProgress = false;
	}
}
