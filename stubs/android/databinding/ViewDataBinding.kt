// Stand-in for the data-binding runtime (android.databinding): the base of generated bindings.
package android.databinding

abstract class ViewDataBinding
