/*
 * Wraps one shared MATLAB session, reached through getInstance, and exposes it both to Java
 * callers through exec and to Jess rules as the user function named by getName. The constructor
 * connects to MATLAB at Params.matlab_path through a matlabcontrol proxy factory, and both call
 * paths hand a function name and string arguments to feval. One Resource slot can also be held
 * between setResource and freeResource.
 */
package scan.utils;

import jess.Context;
import jess.JessException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import matlabcontrol.MatlabConnectionException;
import matlabcontrol.MatlabInvocationException;
import matlabcontrol.MatlabProxy;
import matlabcontrol.MatlabProxyFactory;
import matlabcontrol.MatlabProxyFactoryOptions;

import scan.Params;
import scan.Resource;

public class MatlabInterface
    implements Userfunction
{
    private static MatlabInterface instance = null;
    private Resource res;
    private MatlabProxy mp;
    private Thread t;

    /**
     * Private so that getInstance is the way to obtain the object; if the connection fails, the
     * stack trace is printed and mp stays null.
     */
    private MatlabInterface()
    {
        MatlabProxyFactoryOptions.Builder optionsBuilder = new MatlabProxyFactoryOptions.Builder();
        MatlabProxyFactory factory = new MatlabProxyFactory(optionsBuilder.setMatlabLocation(Params.matlab_path).build());
        try {
            this.mp = factory.getProxy();
        } catch (MatlabConnectionException e) {
            e.printStackTrace();
        }

        this.res = null;
        this.t = null;
    }

    public static MatlabInterface getInstance()
    {
        // The first call creates the instance and opens the MATLAB connection, and later calls
        // return that same instance.
        if(MatlabInterface.instance == null)
            MatlabInterface.instance = new MatlabInterface();
        return MatlabInterface.instance;
    }

    public void setResource(Resource res)
    {
        // A second resource is refused with a message until freeResource clears the slot.
        if(this.res == null)
            this.res = res;
        else
            System.out.println("Only one resource can be attached. Free the resource first");
    }

    public void freeResource()
    {
        this.res = null;
    }

    public Resource getResource()
    {
        return this.res;
    }

    public MatlabProxy getMatlabProxy()
    {
        return this.mp;
    }

    public void setMatlabProxy(MatlabProxy mp)
    {
        this.mp = mp;
    }

    public String getName() { return "MatlabInterface"; }

    // (MatlabInterface "function_name" "parameters")
    public Value call( ValueVector vv, Context c )
        throws JessException
    {
        // Index 0 holds the Jess function name, so 1 and 2 are the MATLAB function and its
        // parameter string, which feval receives as a single argument.
        String func = vv.get(1).stringValue(c);
        String params = vv.get(2).stringValue(c);

        try {
            this.mp.feval(func, new Object[] { params });
        } catch (MatlabInvocationException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }

        return null;
    }

    // Execute a MATLAB command
    // ex: exec(matlab_function, parameters)
    public void exec(String func, String[] params)
    {
        try {
            this.mp.feval(func, (Object[]) params);
        } catch (MatlabInvocationException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
}
