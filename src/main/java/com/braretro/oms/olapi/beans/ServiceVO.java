/*
 * Value object that describes a service by a label and untyped input and output arrays, which are
 * set and read through plain accessors.
 */
package com.braretro.oms.olapi.beans;

public class ServiceVO extends XMLBean
{
    private static final long serialVersionUID = 1L;
    private String name;
    private String label;
    private Object[] input;
    private Object[] output;
    private String id;

    public Object[] getInput() { return this.input; }
    public String getLabel(){ return this.label; }
    public Object[] getOutput(){ return this.output; }
    /**
     * The caller's array is stored as given, not copied, so later changes to it show through
     * getInput.
     */
    public void setInput(Object[] _input){ this.input=_input; }
    public void setLabel(String _label){ this.label=_label; }
    public void setOutput(Object[] _output){ this.output=_output; }

}
