// Stand-in for the data-binding runtime (android.databinding): the component handed to bindings.
package android.databinding

interface DataBindingComponent
