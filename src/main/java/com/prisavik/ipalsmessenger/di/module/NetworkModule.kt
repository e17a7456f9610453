/*
 * Empty Dagger module with no bindings, listed among the component's modules.
 */
package com.prisavik.ipalsmessenger.di.module

import dagger.Module

@Module
class NetworkModule
